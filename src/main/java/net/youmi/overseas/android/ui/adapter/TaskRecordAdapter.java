/*
 * Lists TaskRecordEntity records as item_youmi_user_task_record cards showing name, time, points
 * prefixed with "+", and the step number and title when the step is not 0. Margins depend on the
 * row's position, so the list gets 14 dp outer padding and 8 dp between cards. Each click goes to
 * a new TaskRecordClickListener built from this adapter, the position and the record. A null list
 * shows no rows.
 */
package net.youmi.overseas.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.prefs.DensityUtils;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;

public class TaskRecordAdapter extends RecyclerView.Adapter {
    public OnRecordClickListener listener;
    public List<TaskRecordEntity> records;
    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskRecordAdapter.RecordViewHolder recordHolder = (TaskRecordAdapter.RecordViewHolder) holder;
        RecyclerView.LayoutParams layoutParams;
        // Margins are set on every bind because holders are recycled across positions and would
        // otherwise keep another row's margins.
        if (position == 0) {
            layoutParams = (RecyclerView.LayoutParams) recordHolder.itemView.getLayoutParams();
            // The first row has no top margin. Adjacent rows get 4 + 4 = 8 dp between them; a
            // first row that is also the last gets the wider end margin.
            layoutParams.setMargins(
                    DensityUtils.dpToPx(context, 14.0F),
                    DensityUtils.dpToPx(context, 0.0F),
                    DensityUtils.dpToPx(context, 14.0F),
                    DensityUtils.dpToPx(context, records.size() == 1 ? 14.0F : 4.0F)
            );
        } else if (position == records.size() - 1) {
            // The last row gets 4 dp on top, matching the row above, and 14 dp at the bottom to
            // close the list.
            layoutParams = (RecyclerView.LayoutParams) recordHolder.itemView.getLayoutParams();
            layoutParams.setMargins(
                    DensityUtils.dpToPx(context, 14.0F),
                    DensityUtils.dpToPx(context, 4.0F),
                    DensityUtils.dpToPx(context, 14.0F),
                    DensityUtils.dpToPx(context, 14.0F)
            );
        } else {
            layoutParams = (RecyclerView.LayoutParams) recordHolder.itemView.getLayoutParams();
            layoutParams.setMargins(
                    DensityUtils.dpToPx(context, 14.0F),
                    DensityUtils.dpToPx(context, 4.0F),
                    DensityUtils.dpToPx(context, 14.0F),
                    DensityUtils.dpToPx(context, 4.0F)
            );
        }
        // The params are set again so the view lays out with the new margins.
        recordHolder.itemView.setLayoutParams(layoutParams);

        final TaskRecordEntity entity = records.get(position);
        recordHolder.nameView.setText(entity.getName());
        recordHolder.timeView.setText(entity.getTime());
        // For example, 50 points is shown as "+50".
        recordHolder.pointView.setText("+" + entity.getPoints());
        // A step of 0 hides the step row; any other value shows its number and title.
        if (entity.getStep() == 0) {
            recordHolder.stepLayout.setVisibility(View.GONE);
        } else {
            recordHolder.stepLayout.setVisibility(View.VISIBLE);
            recordHolder.stepNumView.setText(String.valueOf(entity.getStep()));
            recordHolder.stepTitleView.setText(entity.getStepTitle());
        }
        recordHolder.itemView.setOnClickListener(new TaskRecordClickListener(this, position, entity));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskRecordAdapter.RecordViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_youmi_user_task_record, parent, false));
    }

    public TaskRecordAdapter(Context context, List<TaskRecordEntity> data) {
        this.records = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.records == null ? 0 : this.records.size();
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView timeView;
        public final TextView pointView;
        public final TextView stepNumView;
        public final TextView stepTitleView;
        public final LinearLayout stepLayout;

        public RecordViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_record_name);
            this.timeView = itemView.findViewById(R.id.tv_record_time);
            this.pointView = itemView.findViewById(R.id.tv_record_point);
            this.stepNumView = itemView.findViewById(R.id.tv_record_step_num);
            this.stepTitleView = itemView.findViewById(R.id.tv_record_step_title);
            this.stepLayout = itemView.findViewById(R.id.ll_record_step);
        }
    }

    public interface OnRecordClickListener {
        void onRecordClick(int position, TaskRecordEntity entity);
    }
}
