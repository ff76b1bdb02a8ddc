/*
 * Runs on the reporter's executor after an upload response. It clears task rows and click ids
 * through markPackagesReported, then appends the uploaded entries to the user's stored reported
 * list. A new row is inserted when the user has none yet.
 */
package app.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import dao.InstalledPackageDao;
import db.DatabaseHelper;
import model.AppRecord;

public class SavePackagesTask implements Runnable {

    public final InstalledPackageReporter reporter;
    public final String userId;
    public final String packages;

    public SavePackagesTask(InstalledPackageReporter reporter, String userId, String packages) {
        this.reporter = reporter;
        this.userId = userId;
        this.packages = packages;
    }

    @Override
    public void run() {
        try {
            Log.i("youmiOffersWall", "Save reported packages.");
            // Besides returning the cleaned JSON, this call deletes the matching install-task
            // rows. A null result, from an empty userId or input, ends the task.
            String processPackageNames = InstalledPackageReporter.markPackagesReported(reporter, userId, packages);

            if (TextUtils.isEmpty(processPackageNames)) {
                return;
            }

            InstalledPackageDao packageDao = new InstalledPackageDao();
            String json = packageDao.getPackagesJson(userId);
            // No stored list yet, so a new row is inserted with the user id and the cleaned list.
            if (TextUtils.isEmpty(json)) {
                SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("userId", userId);
                    values.put("packages", processPackageNames);
                    database.insert("youmi_installed_packages", null, values);
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Insert reported packages fail.", e);
                } finally {
                    DatabaseHelper.getInstance().closeDatabase();
                }
            } else {
                Type type = new TypeToken<ArrayList<AppRecord>>() {
                }.getType();
                // The lists are merged by appending without removing duplicates. For example, old
                // [a, b] plus new [b, c] is stored as [a, b, b, c].
                ArrayList<AppRecord> oldList = reporter.gson.fromJson(json, type);
                ArrayList<AppRecord> newList = reporter.gson.fromJson(processPackageNames, type);
                oldList.addAll(newList);
                String merged = reporter.gson.toJson(oldList);
                SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("packages", merged);
                    // Only the row for this userId is updated. closeDatabase in finally keeps the
                    // helper's open and close calls balanced.
                    database.update("youmi_installed_packages", values, "userId=?", new String[]{userId});
                } catch (Exception e) {
                    Log.e("youmiOffersWall", "Update reported packages fail.", e);
                } finally {
                    DatabaseHelper.getInstance().closeDatabase();
                }
            }
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Save reported packages throw exception.", e);
        }
    }
}
