/*
 * Renders a task detail as one header row followed by one row per step. Position 0 is the header
 * (view type 1) with icon, name and total payout; a position p of 1 or more is step p - 1 (view
 * type 2) with number, title, payout, description and a status tag. The activity replaces
 * taskDetail and calls notifyDataSetChanged when it reloads. With no steps the list is empty,
 * header included.
 */
package net.youmi.overseas.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import app.prefs.ImageLoader;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.Constants;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;

public class TaskDetailStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and mutable so the activity can swap in a reloaded detail without creating a new
     * adapter.
     */
    public TaskDetailEntity taskDetail;
    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            ImageLoader.loadImage(this.context, this.taskDetail.getIcon(), headerHolder.logoView);
            headerHolder.nameView.setText(this.taskDetail.getName());
            headerHolder.totalPointView.setText(this.taskDetail.getTotPayout());
        } else {
            StepViewHolder step = (StepViewHolder) holder;
            // The step number is hidden when the task has only one step.
            step.stepNumView.setVisibility(this.taskDetail.getTaskStepList().size() <= 1 ? View.GONE : View.VISIBLE);
            // Positions are shifted by the header: position 1 is step index 0, position 3 is step
            // index 2.
            TaskDetailEntity.TaskStep taskStep = this.taskDetail.getTaskStepList().get(position - 1);
            step.stepNumView.setText(String.valueOf(taskStep.getStep()));
            step.titleView.setText(taskStep.getTitle());
            step.pointView.setText(this.context.getString(R.string.youmi_point_format, taskStep.getPayout()));
            step.contentView.setText(taskStep.getDescription());
            // Ongoing steps get a yellow tag and rewarded steps a green one. Any other status
            // hides the tag, which also clears a tag left on a recycled holder.
            if (taskStep.getRecordStatus() == Constants.ONGOING) {
                step.tagView.setText(R.string.youmi_ongoing);
                step.tagView.setBackground(this.context.getResources().getDrawable(R.drawable.shape_yellow_fb_rad_11));
                step.tagView.setVisibility(View.VISIBLE);
                step.tagView.setTextColor(this.context.getResources().getColor(R.color.youmi_yellow_fb80));
            } else if (taskStep.getRecordStatus() == Constants.REWARDED) {
                step.tagView.setText(R.string.youmi_rewarded);
                step.tagView.setBackground(this.context.getResources().getDrawable(R.drawable.shape_green_e5f_rad_11));
                step.tagView.setVisibility(View.VISIBLE);
                step.tagView.setTextColor(this.context.getResources().getColor(R.color.youmi_green_26c));
            } else {
                step.tagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header at position 0; type 2 marks every step row.
        return position == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated with the adapter's stored context rather than the parent's.
        if (viewType == 1) {
            return new TaskDetailStepAdapter.HeaderViewHolder(LayoutInflater
                    .from(this.context)
                    .inflate(R.layout.item_youmi_task_detail_header, parent, false));
        } else {
            return new TaskDetailStepAdapter.StepViewHolder(LayoutInflater
                    .from(this.context)
                    .inflate(R.layout.item_youmi_task_step, parent, false));
        }

    }

    public TaskDetailStepAdapter(Context context, TaskDetailEntity taskDetail) {
        this.context = context;
        this.taskDetail = taskDetail;
    }

    @Override
    public int getItemCount() {
        // With three steps there are four rows, the header plus three steps. With no steps the
        // count is 0, so the header is not shown either.
        return this.taskDetail.getTaskStepList().isEmpty() ? 0 : this.taskDetail.getTaskStepList().size() + 1;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ShapeableImageView logoView;
        public final MaterialTextView nameView;
        public final MaterialTextView totalPointView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.logoView = itemView.findViewById(R.id.iv_task_logo);
            this.nameView = itemView.findViewById(R.id.tv_task_name);
            this.totalPointView = itemView.findViewById(R.id.tv_task_total_point);
        }
    }

    public static class StepViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView stepNumView;
        public final MaterialTextView titleView;
        public final MaterialTextView tagView;
        public final MaterialTextView pointView;
        public final MaterialTextView contentView;

        public StepViewHolder(View itemView) {
            super(itemView);
            this.stepNumView = itemView.findViewById(R.id.tv_task_step_num);
            this.titleView = itemView.findViewById(R.id.tv_task_step_title);
            this.tagView = itemView.findViewById(R.id.tv_task_step_tag);
            this.pointView = itemView.findViewById(R.id.tv_task_step_point);
            this.contentView = itemView.findViewById(R.id.tv_task_step_content);
        }
    }
}
