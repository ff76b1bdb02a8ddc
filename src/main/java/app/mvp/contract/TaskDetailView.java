/*
 * Screen callbacks for one task: its loaded detail or an error code, and whether a step submission
 * succeeded or failed with a code.
 */
package app.mvp.contract;

import app.mvp.BaseView;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;

public interface TaskDetailView extends BaseView {
    /**
     * 显示数据
     */
    void showTaskDetail(TaskDetailEntity taskDetailEntity);

    /**
     * 显示错误码
     */
    void showTaskDetailError(int code);

    /**
     * 任务步骤提交成功
     */
    void showStepSuccess();

    /**
     * 任务步骤提交错误
     */
    void showStepError(int code);
}
