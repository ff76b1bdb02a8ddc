/*
 * Goes through every stored run-time record and submits each one whose ranTime has reached
 * targetTime; it does nothing without a token.
 */
package app.report;

import android.text.TextUtils;
import android.util.Log;

import app.prefs.PrefsHolder;
import dao.RunTimeDao;
import entity.RunTimeRecord;

public class ReportAllRunTimeTask implements Runnable {

    public final AppRunTimeReporter reporter;

    public ReportAllRunTimeTask(AppRunTimeReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            Log.i("youmiOffersWall", "Report all app run time.");
            String token = PrefsHolder.getInstance().preferences.getString("youmi_token", "");
            if (TextUtils.isEmpty(token)) {
                return;
            }

            RunTimeDao runTimeDao = new RunTimeDao();
            for (RunTimeRecord record : runTimeDao.findAllRecords()) {
                // For example, ranTime 300 with targetTime 300 is submitted, while 299 is not.
                // Each submission starts its own request and replaces reporter.disposable. Records
                // remain until a code 0 response deletes them.
                if (record.ranTime >= record.targetTime) {
                    AppRunTimeReporter.reportAppRunTime(reporter, record);
                }
            }
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Report all app run time throw exception.", e);
        }
    }
}
