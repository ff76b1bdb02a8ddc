/*
 * Handles an uninstalled package: it removes the package from the user's stored reported list and
 * deletes its install task. Once the package is gone from the stored list, ReportPackageTask and
 * ReportAllPackagesTask no longer treat it as already reported. Nothing happens without a stored
 * user id or when the package is not in the list.
 */
package app.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.prefs.PrefsHolder;
import dao.InstallTaskDao;
import dao.InstalledPackageDao;
import db.DatabaseHelper;
import model.AppRecord;

public class RemovePackageTask implements Runnable {

    public final InstalledPackageReporter reporter;
    public final String packageName;

    public RemovePackageTask(InstalledPackageReporter reporter, String packageName) {
        this.reporter = reporter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            Log.i("youmiOffersWall", "Remove uninstalled package name: " + packageName);

            String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            InstalledPackageDao packageDao = new InstalledPackageDao();
            String records = packageDao.getPackagesJson(userId);
            // This is a cheap substring test on the raw JSON before parsing. It also matches a
            // name inside a longer one, such as "com.a" inside "com.ab", which is why the parsed
            // list is still compared with equals below.
            if (!TextUtils.isEmpty(records) && records.indexOf(packageName) != -1) {
                Type type = new TypeToken<ArrayList<AppRecord>>() {
                }.getType();
                ArrayList<AppRecord> reported = reporter.gson.fromJson(records, type);
                AppRecord record = null;
                // Only the first entry exactly equal to packageName is taken. If the list holds
                // the package twice, the second copy stays.
                for (AppRecord r : reported) {
                    if (r.getPackageName().equals(packageName)) {
                        record = r;
                        break;
                    }
                }

                if (record != null) {
                    reported.remove(record);
                    String json = reporter.gson.toJson(reported);
                    // The whole JSON for the user's row is rewritten. closeDatabase in finally
                    // keeps the helper's open and close calls balanced.
                    SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("packages", json);
                        database.update("youmi_installed_packages", values, "userId=?", new String[]{userId});
                    } catch (Exception e) {
                        Log.e("youmiOffersWall", "Update reported packages fail.", e);
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase();
                    }

                    // The task row is deleted only when the package was found in the stored list.
                    InstallTaskDao taskDao = new InstallTaskDao();
                    taskDao.deleteTask(userId, packageName);
                }
            }
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Remove uninstalled package name throw exception: " + packageName, e);
        }
    }
}
