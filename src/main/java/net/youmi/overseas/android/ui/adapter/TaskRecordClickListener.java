/*
 * Click handler for one record row: it keeps the adapter, row position and record, and on a click
 * forwards the position and record to the adapter's current listener, or ignores the click if no
 * listener is set.
 */
package net.youmi.overseas.android.ui.adapter;

import android.view.View;

import net.youmi.overseas.android.mvp.model.TaskRecordEntity;

public class TaskRecordClickListener implements View.OnClickListener {

    public final TaskRecordAdapter adapter;
    public final int position;
    public final TaskRecordEntity entity;

    public TaskRecordClickListener(TaskRecordAdapter adapter, int position, TaskRecordEntity entity) {
        this.adapter = adapter;
        this.position = position;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onRecordClick(position, entity);
        }
    }

}
