/*
 * Queues an upsert of a user's package-intent row on one background thread, so saves run one at a
 * time in call order. An existing row found by user and package is updated through the DAO with
 * the new intent, report, task, ad and step values; otherwise a new row is inserted directly into
 * youmi_package_intent. Calls return at once, and failures are only logged.
 */
package intent;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import db.DatabaseHelper;
import dao.PackageIntentDao;
import entity.PackageIntentRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackageIntentSaver {

    /**
     * One worker thread serializes saves, so the lookup-then-insert for a user and package cannot
     * interleave with another save submitted here.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PackageIntentSaver INSTANCE = new PackageIntentSaver();

    public void saveRecord(final String userId, final String packageName, final String intent, String reportId,
                           long taskId, long adId, long stepId, int step) {
        // A null or empty userId or packageName drops the save without queuing anything, while
        // intent and the other values may still be null or empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(packageName)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("sampleOffersWall", "Save package and intent: " + userId + ", " + packageName);
                    PackageIntentDao packageIntentDao = new PackageIntentDao();
                    PackageIntentRecord record = packageIntentDao.getRecord(userId, packageName);
                    // The update path overwrites every value except userId and packageName, which
                    // form the lookup key.
                    if (record != null) {
                        record.intent = intent;
                        record.reportId = reportId;
                        record.taskId = taskId;
                        record.adId = adId;
                        record.stepId = stepId;
                        record.step = step;
                        packageIntentDao.update(record);
                    } else {
                        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                        try {
                            ContentValues values = new ContentValues();
                            values.put("userId", userId);
                            values.put("packageName", packageName);
                            values.put("intent", intent);
                            values.put("reportId", reportId);
                            values.put("taskId", taskId);
                            values.put("adId", adId);
                            values.put("stepId", stepId);
                            values.put("step", step);
                            // Insert failures are caught here so closeDatabase still runs; the
                            // returned row id is not checked.
                            database.insert("youmi_package_intent", null, values);
                        } catch (Exception e) {
                            Log.e("sampleOffersWall", "Insert package and intent record fail.", e);
                        } finally {
                            DatabaseHelper.getInstance().closeDatabase();
                        }
                    }
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Save package and intent throw exception.", e);
                }
            }
        });
    }

}
