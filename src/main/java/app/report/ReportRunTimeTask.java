/*
 * Looks up one user and package run-time record and submits it when its target is reached; it does
 * nothing without a token or a record.
 */
package app.report;

import android.text.TextUtils;
import android.util.Log;

import app.prefs.PrefsHolder;
import dao.RunTimeDao;
import entity.RunTimeRecord;

public class ReportRunTimeTask implements Runnable {

    public final AppRunTimeReporter reporter;
    public final String userId;
    public final String packageName;

    public ReportRunTimeTask(AppRunTimeReporter reporter, String userId, String packageName) {
        this.reporter = reporter;
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            Log.i("youmiOffersWall", "Report app run time: " + userId + ", " + packageName);
            String token = PrefsHolder.getInstance().preferences.getString("youmi_token", "");
            if (TextUtils.isEmpty(token)) {
                return;
            }

            RunTimeDao runTimeDao = new RunTimeDao();
            RunTimeRecord record = runTimeDao.findRecord(userId, packageName);
            // A record already deleted after a successful report ends here.
            if (record == null) {
                return;
            }

            // For example, ranTime 120 with targetTime 180 is not sent; the record stays for a
            // later call or sweep.
            if (record.ranTime >= record.targetTime) {
                AppRunTimeReporter.reportAppRunTime(reporter, record);
            }
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Report app run time throw exception.", e);
        }
    }
}
