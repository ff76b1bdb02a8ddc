/*
 * Fetches pages of tasks for the list screen through the API client. Each signed request carries
 * the page number, the fixed page size, os value 2 and the comma-joined names of installed
 * packages. The package names are read once, when the presenter is built, and reused for every
 * page. A non-zero code reaches the view as an error, and a network failure is logged and opens
 * the error dialog.
 */
package app.mvp.offers;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import api.ApiClient;
import app.mvp.MvpPresenter;
import app.mvp.contract.TaskListPresenter;
import app.mvp.contract.TaskListView;
import app.prefs.PackageUtils;
import app.prefs.SignUtils;

import net.youmi.overseas.android.mvp.model.Constants;

import net.youmi.overseas.android.YoumiOffersWallSdk;

public class TaskListPresenterImpl extends MvpPresenter<TaskListView> implements TaskListPresenter {
    public Disposable disposable;
    public List<String> packageNames;

    public TaskListPresenterImpl() {
        // The names are captured only here, so packages installed or removed later are not
        // reflected until a new presenter is created.
        this.packageNames = PackageUtils.getPackageNames(YoumiOffersWallSdk.getInstance());
    }

    @Override
    public void release() {
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void loadTaskList(int page) {
        cancelPending();
        // 获取参数
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(Constants.PAGE_SIZE));
        map.put("os", "2");
        StringBuilder packageArray = new StringBuilder();
        // Joins the names with commas and no trailing separator: [a, b] gives "a,b", and an empty
        // list gives an empty string.
        for (int i = 0, len = this.packageNames.size(); i < len; i ++) {
            if (i != len - 1) {
                packageArray.append(this.packageNames.get(i)).append(",");
            } else {
                packageArray.append(this.packageNames.get(i));
            }
        }

        map.put("xpkgs", packageArray.toString());
        disposable = ApiClient.getService()
                .getTaskList(SignUtils.signParams(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    // A 0 code with null data or an empty task list calls no view method at all,
                    // so the screen gets neither a list nor an error.
                    if (baseResponse.getCode() != 0) {
                        view.showTaskListError(baseResponse.getCode());
                    } else if (baseResponse.getData() != null &&
                            !baseResponse.getData().getTaskEntityList().isEmpty()) {
                        // 无失败
                        view.showTaskListSuccess(baseResponse.getData().getTaskEntityList());
                    }
                }, this::logRxError);
    }

    private void logRxError(Throwable throwable) throws Exception {
        Log.e("exampleSdk", "[RxJava Error:] " + throwable.getMessage());
        throwable.printStackTrace();
        view.showNetErrDialog();
    }
}
