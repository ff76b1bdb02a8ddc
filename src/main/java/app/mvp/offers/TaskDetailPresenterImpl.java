/*
 * Loads one task's detail and submits task steps through the API client, each as a signed request
 * run on the io scheduler with results delivered on the main thread. A 0 code passes the data, or
 * the success signal, to the view. Any other code goes to the matching error callback, and a
 * network failure opens the error dialog. The single disposable field is overwritten by each call,
 * so release() disposes only the latest request.
 */
package app.mvp.offers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import api.ApiClient;
import app.mvp.MvpPresenter;
import app.mvp.contract.TaskDetailPresenter;
import app.mvp.contract.TaskDetailView;
import app.prefs.SignUtils;

public class TaskDetailPresenterImpl extends MvpPresenter<TaskDetailView> implements TaskDetailPresenter {
    public Disposable disposable;
    @Override
    public void release() {
        view = null;
        // The field is nulled after disposal, so a second release() call skips the dispose.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void loadTaskDetail(long taskId) {
        cancelPending();
        // 获取参数
        HashMap<String, String> map = new HashMap<>();
        // The task id is sent as its decimal string under oid, e.g. 1024 becomes "1024".
        map.put("oid", String.valueOf(taskId));
        disposable = ApiClient.getService()
                .getTaskDetail(SignUtils.signParams(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entityApiResponse -> {
                    // On a 0 code, the data object is handed to the view as received, without a
                    // null check.
                    if (entityApiResponse.getCode() == 0) {
                        view.showTaskDetail(entityApiResponse.getData());
                    } else {
                        view.showTaskDetailError(entityApiResponse.getCode());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    view.showNetErrDialog();
                });
    }

    @Override
    public void submitStep(long taskId, long stepId) {
        cancelPending();
        // 获取参数
        HashMap<String, String> map = new HashMap<>();
        map.put("oid", String.valueOf(taskId));
        map.put("step_id", String.valueOf(stepId));
        disposable = ApiClient.getService()
                .submitStep(SignUtils.signParams(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stringApiResponse -> {
                    // A 0 code only signals success; the response data is not passed on.
                    if (stringApiResponse.getCode() == 0) {
                        view.showStepSuccess();
                    } else {
                        view.showStepError(stringApiResponse.getCode());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    view.showNetErrDialog();
                });
    }
}
