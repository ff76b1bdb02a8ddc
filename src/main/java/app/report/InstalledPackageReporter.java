/*
 * Keeps install-task rows per user and package and uploads lists of installed package names to the
 * server. saveInstallTask writes task rows on a single background executor. The package tasks read
 * these rows to attach click ids to uploads and to submit step completions. After an upload
 * response, SavePackagesTask is queued on the same executor: it deletes the matching task rows,
 * clears their click ids and stores the list as reported. Network calls run on an io thread and
 * their callbacks run on the main thread.
 */
package app.report;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiClient;
import api.ApiResponse;
import app.prefs.PackageUtils;
import app.prefs.PrefsHolder;
import app.prefs.SignUtils;
import dao.InstallTaskDao;
import db.DatabaseHelper;
import entity.InstallTaskRecord;
import model.AppRecord;

import net.youmi.overseas.android.YoumiOffersWallSdk;

public class InstalledPackageReporter {

    public static InstalledPackageReporter instance = new InstalledPackageReporter();
    /**
     * A single thread, so task saves and the SavePackagesTask runs queued by responses execute one
     * at a time, in order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Shared by the package tasks to turn AppRecord lists into the JSON stored in the database and
     * back.
     */
    public final Gson gson = new Gson();

    /**
     * Upserts an install task keyed on userId and packageName; clickId is stored in the reportId
     * column and oid in taskId. Only an empty userId or packageName drops the call; clickId may be
     * empty.
     */
    public void saveInstallTask(final String userId, final String packageName, final String clickId, final long oid,
            final long adId, final long stepId, final int step) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("youmiOffersWall", "Save install task: " + userId + ", " + packageName + ", " + oid);
                        InstallTaskDao installTaskDao = new InstallTaskDao();

                        // An existing row has all its task fields overwritten; otherwise a new row
                        // is inserted.
                        InstallTaskRecord record = installTaskDao.findTask(userId, packageName);
                        if (record != null) {
                            record.reportId = clickId;
                            record.taskId = oid;
                            record.adId = adId;
                            record.stepId = stepId;
                            record.step = step;
                            installTaskDao.updateTask(record);
                        } else {
                            SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                            try {
                                ContentValues values = new ContentValues();
                                values.put("userId", userId);
                                values.put("packageName", packageName);
                                values.put("reportId", clickId);
                                values.put("taskId", oid);
                                values.put("adId", adId);
                                values.put("stepId", stepId);
                                values.put("step", step);
                                database.insert("youmi_install_task_info", null, values);
                            } catch (Exception e) {
                                Log.e("youmiOffersWall", "Insert install task fail.", e);
                            } finally {
                                DatabaseHelper.getInstance().closeDatabase();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Save install task throw exception: " + userId + ", " + packageName + ", " + oid, e);
                    }
                }
            });
        }
    }

    /**
     * Replaced by each reportPackages call, including retries, so it refers only to the latest
     * upload.
     */
    public Disposable disposable;
    /**
     * Incremented by the timeout handler below and not reset anywhere in this class, so the limit
     * of two counts across all uploads made through this instance.
     */
    public int retryCount = 0;

    /**
     * The xpkgs value comes from PackageUtils.getPackageNames, not from packagesJson. packagesJson
     * is only handed to the response handler, which stores it as reported.
     */
    public final void reportPackages(final String userId, final String packagesJson) {
        HashMap<String, String> params = new HashMap<>();
        List<String> packageNames = PackageUtils.getPackageNames(YoumiOffersWallSdk.getInstance());
        StringBuilder sb = new StringBuilder();
        int size = packageNames.size();
        for (int i = 0; i < size; ++i) {
            // The last name gets no trailing comma: ["a","b","c"] gives "a,b,c", one name gives
            // "a", and an empty list gives "".
            sb.append(i != size -1 ? packageNames.get(i) + "," : packageNames.get(i));
        }
        params.put("xpkgs", sb.toString());

        disposable = ApiClient.getService()
                .uploadPackages(SignUtils.signParams(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        handleReportResponse(userId, packagesJson, apiResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // Retry up to twice on timeout
                        if (throwable instanceof SocketTimeoutException) {
                            if (retryCount < 2) {
                                ++retryCount;
                                reportPackages(userId, packagesJson);
                            }
                        }
                    }
                });
    }


    /**
     * The response code is not checked. Any delivered response with a non-empty userId and
     * packagesJson queues SavePackagesTask.
     */
    private void handleReportResponse(String userId, String packagesJson, ApiResponse apiResponse) throws Exception {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packagesJson)) {
            executor.execute(new SavePackagesTask(this, userId, packagesJson));
        }
        // The shared field is left alone: it may already hold another upload in flight.
    }

    /**
     * Runs on the executor from SavePackagesTask. For each package in packagesJson it deletes the
     * user's install task and clears the click id. It returns the list re-serialized, or null when
     * userId or packagesJson is empty. For example, an entry for p with click id c has its task
     * row deleted and comes back without the click id, since Gson omits null fields by default.
     */
    public static String markPackagesReported(InstalledPackageReporter owner, String userId, String packagesJson) {
        String result = null;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packagesJson)) {
            InstallTaskDao installTaskDao = new InstallTaskDao();
            // The type token makes Gson build AppRecord elements rather than generic maps.
            ArrayList<AppRecord> records = owner.gson.fromJson(packagesJson,  new PackageListType(owner).getType());
            for(AppRecord r : records) {
                installTaskDao.deleteTask(userId, r.getPackageName());
                r.setClickId(null);
            }

            result = owner.gson.toJson(records);
        }

        return result;
    }

    /**
     * Sends oid and step_id for the task. A response is ignored and an error is only printed.
     */
    public final void submitStepCompletion(InstallTaskRecord taskRecord) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oid", String.valueOf(taskRecord.taskId));
        params.put("step_id", String.valueOf(taskRecord.stepId));

        // Not kept in the shared disposable field: the upload that ReportPackageTask starts right
        // after this owns it, and clearing it here could cancel that upload.
        ApiClient.getService()
                .completeTaskStep(SignUtils.signParams(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returns null when there is no stored user id or the package manager returns no packages.
     * Otherwise it returns one AppRecord per non-system app. That list is empty when every package
     * is a system app.
     */
    public static ArrayList<AppRecord> collectInstalledPackages(InstalledPackageReporter owner) {
        String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
        ArrayList<AppRecord> records = null;
        if (!TextUtils.isEmpty(userId)) {
            List<PackageInfo> packageInfos = YoumiOffersWallSdk.getInstance().getPackageManager().getInstalledPackages(0);
            if (packageInfos != null && !packageInfos.isEmpty()) {
                InstallTaskDao installTaskDao = new InstallTaskDao();
                records = new ArrayList<>(packageInfos.size());
                for (PackageInfo info : packageInfos) {
                    // Only non-system apps are collected
                    boolean skip = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                    if (!skip) {
                        InstallTaskRecord taskRecord = installTaskDao.findTask(userId, info.packageName);
                        // The click id comes from the stored task's reportId; it is null when no
                        // install task exists for the package.
                        String clickId = taskRecord != null ? taskRecord.reportId : null;
                        AppRecord record = new AppRecord();
                        record.setPackageName(info.packageName);
                        record.setVersionName(info.versionName);
                        record.setClickId(clickId);
                        records.add(record);
                    }
                }
            }
        }
        return records;
    }

    /**
     * records must not be null; ReportAllPackagesTask filters null before calling. An empty list
     * sends no request.
     */
    public static void uploadPackages(InstalledPackageReporter owner, String userId, ArrayList<AppRecord> records) {
        if (!records.isEmpty()) {
            String json = owner.gson.toJson(records);
            // This JSON is later stored as the reported list once the server responds.
            owner.reportPackages(userId, json);
        }
    }
}
