/*
 * Handles one newly installed package. If the user has an install task for it, a step completion
 * is submitted. The package is then uploaded with the task's click id, unless it is already in the
 * stored reported list; in that case only the task row is deleted.
 */
package app.report;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import app.prefs.PrefsHolder;
import dao.InstallTaskDao;
import dao.InstalledPackageDao;
import entity.InstallTaskRecord;
import model.AppRecord;

public class ReportPackageTask implements Runnable {

    public final InstalledPackageReporter reporter;
    public final String packageName;

    public ReportPackageTask(InstalledPackageReporter reporter, String packageName) {
        this.reporter = reporter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            Log.i("youmiOffersWall", "Report installed package name: " + packageName);

            String token = PrefsHolder.getInstance().preferences.getString("youmi_token", "");
            if (TextUtils.isEmpty(token)) {
                return;
            }

            String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            InstallTaskDao taskDao = new InstallTaskDao();
            InstallTaskRecord record = taskDao.findTask(userId, packageName);
            // With no install task for this package, nothing is sent.
            if (record == null) {
                return;
            }

            // This runs before the stored-list check, so a package that is already stored still
            // has its step submitted.
            reporter.submitStepCompletion(record);
            // The click id is read here, before the task row may be deleted below.
            String clickId = record.reportId;

            InstalledPackageDao packageDao = new InstalledPackageDao();
            String records = packageDao.getPackagesJson(userId);
            // A text search in the stored JSON for the whole "packageName" entry, so a name that is
            // only part of a stored one does not match. An already stored package only has its
            // task deleted.
            if (!TextUtils.isEmpty(records) && records.indexOf("\"packageName\":\"" + packageName + "\"") != -1) {
                taskDao.deleteTask(userId, packageName);
                return;
            }

            // The single entry carries no version name. An empty click id is not set, so it stays
            // null.
            ArrayList<AppRecord> uploadRecords = new ArrayList<>(1);
            AppRecord appRecord = new AppRecord();
            appRecord.setPackageName(packageName);
            if (!TextUtils.isEmpty(clickId)) {
                appRecord.setClickId(clickId);
            }
            uploadRecords.add(appRecord);

            // On a response, SavePackagesTask deletes this task row through markPackagesReported
            // and stores the package as reported.
            InstalledPackageReporter.uploadPackages(reporter, userId, uploadRecords);
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Report installed package name throw exception: " + packageName, e);
        }
    }
}
