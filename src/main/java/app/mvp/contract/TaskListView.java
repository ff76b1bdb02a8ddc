/*
 * Screen callbacks for a page of tasks: the fetched list, an error code, or a time string handed
 * to loadAntiCheating.
 */
package app.mvp.contract;

import java.util.List;

import app.mvp.BaseView;
import net.youmi.overseas.android.mvp.model.TaskEntity;

public interface TaskListView extends BaseView {
    /**
     * 获取任务列表成功
     */
    void showTaskListSuccess(List<TaskEntity> list);

    /**
     * 拉取任务列表错误
     */
    void showTaskListError(int errCode);

    /**
     * 加载防作弊
     */
    void loadAntiCheating(String time);
}
