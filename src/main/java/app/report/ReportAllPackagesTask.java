/*
 * Runs a full sweep: it collects installed non-system packages and uploads those the user's stored
 * list does not already cover. It stops quietly when there is no token, no user id or no collected
 * package.
 */
package app.report;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.prefs.PrefsHolder;
import dao.InstalledPackageDao;
import model.AppRecord;

public class ReportAllPackagesTask implements Runnable {

    public final InstalledPackageReporter reporter;

    public ReportAllPackagesTask(InstalledPackageReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            Log.i("youmiOffersWall", "Report all installed package names.");

            String token = PrefsHolder.getInstance().preferences.getString("youmi_token", "");
            if (TextUtils.isEmpty(token)) {
                return;
            }

            String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            ArrayList<AppRecord> records = InstalledPackageReporter.collectInstalledPackages(reporter);
            if (records == null || records.isEmpty()) {
                return;
            }

            InstalledPackageDao packageDao = new InstalledPackageDao();
            // With no stored list, as on a first report, every collected package is uploaded.
            String reportedJson = packageDao.getPackagesJson(userId);
            if (!TextUtils.isEmpty(reportedJson)) {
                Type type = new TypeToken<ArrayList<AppRecord>>() {
                }.getType();
                ArrayList<AppRecord> reported = reporter.gson.fromJson(reportedJson, type);
                ArrayList<AppRecord> uploadPending = new ArrayList<>();
                for (AppRecord record : records) {
                    boolean hasReported = false;
                    for (AppRecord item : reported) {
                        // A package is skipped only if it is already stored and its fresh record
                        // has no click id. For example, with p stored: p with click id c is
                        // uploaded again, p without one is skipped, and an unstored q is uploaded.
                        if (record.getPackageName().equals(item.getPackageName()) && TextUtils
                                .isEmpty(record.getClickId())) {
                            hasReported = true;
                            break;
                        }
                    }
                    if (!hasReported) {
                        uploadPending.add(record);
                    }
                }

                // When nothing new is found, no request is made.
                if (!uploadPending.isEmpty()) {
                    InstalledPackageReporter.uploadPackages(reporter, userId, uploadPending);
                }
            } else {
                InstalledPackageReporter.uploadPackages(reporter, userId, records);
            }
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Report all installed package names throw exception.", e);
        }
    }
}
