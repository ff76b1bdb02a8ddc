/*
 * Keeps one run-time record per user and package in a local SQLite table and reports finished
 * records to the server's task-step endpoint. Both save methods do their
 * find-then-update-or-insert on one single-thread executor, so it never interleaves with another
 * save or with a delete queued there. ReportRunTimeTask and ReportAllRunTimeTask start reporting
 * through reportAppRunTime. A response with code 0 queues a DeleteRunTimeTask on the same
 * executor, which removes the record. saveAppRunTime starts RunTimeMonitor after writing;
 * saveAppRunTimeData writes the same way but does not.
 */
package app.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiClient;
import api.ApiResponse;
import app.prefs.SignUtils;
import dao.RunTimeDao;
import db.DatabaseHelper;
import entity.RunTimeRecord;
import monitor.RunTimeMonitor;

public class AppRunTimeReporter {

    /**
     * Created eagerly and shared by the report tasks, which pass it back in as the owner of the
     * executor and the subscription.
     */
    public static AppRunTimeReporter instance = new AppRunTimeReporter();
    /**
     * A single worker thread, so queued saves and deletes run in the order they were submitted. A
     * save queued before a delete for the same pair is always applied first.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Calls with an empty userId, packageName or reportId, or with targetTime of 0 or below, are
     * dropped and nothing is queued. Otherwise the method returns at once and the write happens
     * later on the executor thread.
     */
    public void saveAppRunTime(final String userId, final String packageName, final long ranTime, final long targetTime,
            final String reportId, final long oid, final long adId, final long stepId, final int step) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName) && targetTime > 0 && !TextUtils.isEmpty(reportId)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("youmiOffersWall", "Save app run time task: " + userId + ", " + packageName);
                        RunTimeDao runTimeDao = new RunTimeDao();
                        // Records are keyed on userId and packageName. An existing row has every
                        // tracked field overwritten, so the latest call wins. A missing row is
                        // inserted with the same nine columns.
                        RunTimeRecord record = runTimeDao.findRecord(userId, packageName);
                        if (record != null) {
                            record.ranTime = ranTime;
                            record.targetTime = targetTime;
                            record.reportId = reportId;
                            record.taskId = oid;
                            record.adId = adId;
                            record.stepId = stepId;
                            record.step = step;
                            runTimeDao.updateRecord(record);
                        } else {
                            // closeDatabase in finally pairs with this open even when the insert
                            // throws, which keeps the helper's open and close calls balanced.
                            SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                            try {
                                ContentValues values = new ContentValues();
                                values.put("userId", userId);
                                values.put("packageName", packageName);
                                values.put("ranTime", ranTime);
                                values.put("targetTime", targetTime);
                                values.put("reportId", reportId);
                                values.put("taskId", oid);
                                values.put("adId", adId);
                                values.put("stepId", stepId);
                                values.put("step", step);
                                database.insert("youmi_app_running_time", null, values);
                            } catch (Exception e) {
                                Log.e("youmiOffersWall", "Insert app run time record fail.", e);
                            } finally {
                                DatabaseHelper.getInstance().closeDatabase();
                            }
                        }

                        // The insert's own catch swallows its errors, so the monitor still starts
                        // after a failed insert. It is skipped only if an exception reaches the
                        // outer catch.
                        RunTimeMonitor.instance.start();
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Save app run time task throw exception: " + userId + ", " + packageName, e);
                    }
                }
            });
        }
    }


    /**
     * Same input gate and upsert as saveAppRunTime, but RunTimeMonitor is not started afterwards.
     */
    public void saveAppRunTimeData(final String userId, final String packageName, final long ranTime, final long targetTime,
            final String reportId, final long oid, final long adId, final long stepId, final int step) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName) && targetTime > 0 && !TextUtils.isEmpty(reportId)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("youmiOffersWall", "Save app run time task: " + userId + ", " + packageName);
                        RunTimeDao runTimeDao = new RunTimeDao();
                        RunTimeRecord record = runTimeDao.findRecord(userId, packageName);
                        if (record != null) {
                            record.ranTime = ranTime;
                            record.targetTime = targetTime;
                            record.reportId = reportId;
                            record.taskId = oid;
                            record.adId = adId;
                            record.stepId = stepId;
                            record.step = step;
                            runTimeDao.updateRecord(record);
                        } else {
                            SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                            try {
                                ContentValues values = new ContentValues();
                                values.put("userId", userId);
                                values.put("packageName", packageName);
                                values.put("ranTime", ranTime);
                                values.put("targetTime", targetTime);
                                values.put("reportId", reportId);
                                values.put("taskId", oid);
                                values.put("adId", adId);
                                values.put("stepId", stepId);
                                values.put("step", step);
                                database.insert("youmi_app_running_time", null, values);
                            } catch (Exception e) {
                                Log.e("youmiOffersWall", "Insert app run time record fail.", e);
                            } finally {
                                DatabaseHelper.getInstance().closeDatabase();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Save app  Data run time task throw exception: " + userId + ", " + packageName, e);
                    }
                }
            });
        }
    }

    /**
     * Holds the subscription of the latest submitRunTimeStep call. Each call overwrites it, so
     * when several reports are in flight only the last one is reachable here.
     */
    public Disposable disposable;

    /**
     * Static entry point used by the report tasks, which have already checked that ranTime is at
     * least targetTime. targetTime, adId and step are not sent to the server.
     */
    public static void reportAppRunTime(AppRunTimeReporter owner, RunTimeRecord record) {
        String userId = record.userId;
        String packageName = record.packageName;
        long ranTime = record.ranTime;
        String reportId = record.reportId;
        long taskId = record.taskId;
        long stepId = record.stepId;

        Log.i("youmiOffersWall", "Report" + packageName + "run time");
        owner.submitRunTimeStep(userId, packageName, ranTime, reportId, taskId, stepId);
    }

    /**
     * Only oid and step_id go to the server. For example, taskId 12 and stepId 3 give {oid: "12",
     * step_id: "3"} before signing. The network call runs on an io thread and the callbacks run on
     * the main thread. The other arguments are carried through to the response handler for logging
     * and deletion.
     */
    public final void submitRunTimeStep(final String userId, final String packageName, final long ranTime, final String reportId, long taskId, long stepId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oid", String.valueOf(taskId));
        params.put("step_id", String.valueOf(stepId));

        disposable = ApiClient.getService()
                .completeTaskStep(SignUtils.signParams(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        handleRunTimeResponse(userId, packageName, ranTime, reportId, apiResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or parse error the stack trace is printed and the record
                        // stays in the table, so a later ReportAllRunTimeTask pass can submit it
                        // again.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Runs on the main thread, so a code 0 response hands the delete to the executor instead of
     * touching the database here. For any other code, the record is kept and the code is logged.
     */
    private void handleRunTimeResponse(String userId, String packageName, long ranTime, String reportId,
            ApiResponse apiResponse) throws Exception {
        if (apiResponse.getCode() == 0) {
            Log.i("youmiOffersWall", "Report app run time success: " + userId + ", " + packageName + ", " + ranTime + ", " + reportId);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName)) {
                executor.execute(new DeleteRunTimeTask(this, userId, packageName));
            }
        } else {
            Log.e("youmiOffersWall",
                    "Report app run time error: " + userId + ", " + packageName + ", " + ranTime + ", " + reportId + ", " + apiResponse.getCode());
        }
        // The shared field is left alone: it may already hold another record's report in flight.
    }
}
