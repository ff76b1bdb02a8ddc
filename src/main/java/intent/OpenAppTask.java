/*
 * Launches the app stored for a user and package, starts the run-time monitor when a run-time
 * record exists and the app is installed, then deletes that user's package-intent row. If no
 * stored record is found or its package name is empty, the method returns before anything is
 * launched or deleted. Launch and monitor failures are only logged and do not prevent the
 * deletion.
 */
package intent;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import dao.PackageIntentDao;
import dao.RunTimeDao;
import db.DatabaseHelper;
import entity.PackageIntentRecord;
import entity.RunTimeRecord;
import monitor.RunTimeMonitor;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.utils.BrowserUtils;

public class OpenAppTask implements Runnable {

    public final String userId;
    public final String packageName;

    public OpenAppTask(PackageIntentSaver store, String userId, String packageName) {
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Log.i("sampleOffersWall", "Ready to open the app: " + userId + ", " + packageName);
        PackageIntentDao packageIntentDao = new PackageIntentDao();
        PackageIntentRecord record = packageIntentDao.getRecord(userId, packageName);
        // A missing record or empty packageName ends the task early, so the row is left in place
        // for a later attempt.
        if (record == null || TextUtils.isEmpty(record.packageName)) {
            return;
        }

            try {
                // Launches record.packageName, the stored value, while the run-time lookup,
                // install check and delete use the constructor's packageName.
                BrowserUtils.launchApp(YoumiOffersWallSdk.getInstance(), record.packageName);

                RunTimeDao runTimeStore = new RunTimeDao();
                RunTimeRecord runTime = runTimeStore.findRecord(userId, packageName);
                if (runTime != null) {
                    boolean appInstalled = BrowserUtils.isInstalled(YoumiOffersWallSdk.getInstance(), packageName);
                    if (appInstalled) {
                        try {
                            // start() does nothing if the monitor is already running, so repeated
                            // opens keep a single timer.
                            RunTimeMonitor.instance.start();
                        } catch (Exception e) {
                            Log.e("sampleOffersWall", e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("sampleOffersWall", "Open app by intent fail: " + userId + ", " + packageName, e);
            }
            Log.i("sampleOffersWall", "Successfully open the app, delete the package and intent record: " + userId + ", " + packageName);
        // Runs after the try whether the launch succeeded or threw, so the intent row is consumed
        // once per attempt.
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.delete("youmi_package_intent", "userId=? and packageName=?", new String[]{userId, packageName});
        } catch (Exception e) {
            Log.e("sampleOffersWall", "Delete package and intent record fail.", e);
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }
}
