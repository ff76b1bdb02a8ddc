/*
 * Presenter contract: load one page of the offer list, and release.
 */
package app.mvp.contract;

public interface TaskListPresenter {
    void release();

    void loadTaskList(int page);
}
