/*
 * Presenter contract: load one page of task records filtered by status.
 */
package app.mvp.contract;

public interface TaskRecordPresenter {
    void release();

    void loadTaskRecords(int page, int status);
}
