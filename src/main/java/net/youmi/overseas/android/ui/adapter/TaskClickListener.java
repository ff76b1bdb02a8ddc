/*
 * Click handler for one task row: when clicked, it passes that row's task entity to whatever
 * listener the owning adapter holds at that moment, and does nothing if none is set.
 */
package net.youmi.overseas.android.ui.adapter;

import android.view.View;

import net.youmi.overseas.android.mvp.model.TaskEntity;

public class TaskClickListener implements View.OnClickListener {

    public final TaskAdapter adapter;
    public final TaskEntity entity;

    public TaskClickListener(TaskAdapter taskAdapter, int position, TaskEntity entity) {
        this.adapter = taskAdapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onTaskClick(entity);
        }
    }

}
