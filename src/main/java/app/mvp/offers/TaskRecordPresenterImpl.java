/*
 * Loads a page of task records filtered by status, sending page, fixed page size, os value 2 and
 * status in a signed request run on the io scheduler. A 0 code passes the record list to the view,
 * and any other code goes to its error callback. Network failures are only printed, so the view
 * then receives nothing.
 */
package app.mvp.offers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import api.ApiClient;
import app.mvp.MvpPresenter;
import app.mvp.contract.TaskRecordPresenter;
import app.mvp.contract.TaskRecordView;
import app.prefs.SignUtils;

import net.youmi.overseas.android.mvp.model.Constants;

public class TaskRecordPresenterImpl extends MvpPresenter<TaskRecordView> implements TaskRecordPresenter {
    public Disposable disposable;

    @Override
    public void release() {
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void loadTaskRecords(int page, int status) {
        cancelPending();
        // 获取参数
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(Constants.PAGE_SIZE));
        map.put("os", "2");
        map.put("status", String.valueOf(status));

        disposable = ApiClient.getService()
                .getTaskRecords(SignUtils.signParams(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskRecordListEntityApiResponse -> {
                    if (taskRecordListEntityApiResponse.getCode() == 0) {
                        // The list is read from the data without a null check; if that throws,
                        // RxJava passes the exception to the print-only error consumer, so the
                        // view is not told.
                        view.showTaskRecordListSuccess(taskRecordListEntityApiResponse.getData().getTaskEntityList());
                    } else {
                        view.showTaskRecordListError(taskRecordListEntityApiResponse.getCode());
                    }
                }, Throwable::printStackTrace); // 仅打印异常
    }
}
