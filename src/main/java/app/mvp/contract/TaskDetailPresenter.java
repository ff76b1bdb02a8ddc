/*
 * Presenter contract: load one task's detail, and submit one of its steps.
 */
package app.mvp.contract;

public interface TaskDetailPresenter {
    void release();

    void loadTaskDetail(long taskId);

    void submitStep(long taskId, long stepId);
}
