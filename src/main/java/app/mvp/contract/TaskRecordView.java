package app.mvp.contract;

import java.util.List;

import app.mvp.BaseView;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;

/**
 * Task record list callbacks; errorCode is the non-zero response code sent by the server.
 */
public interface TaskRecordView extends BaseView {
    /**
     * 获取任务记录列表成功
     * @param taskList 任务记录列表
     */
    void showTaskRecordListSuccess(List<TaskRecordEntity> taskList);
    
    /**
     * 获取任务记录列表错误
     * @param errorCode 错误码
     */
    void showTaskRecordListError(int errorCode);
}
