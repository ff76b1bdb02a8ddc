package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DatabaseHelper;

/**
 * Reads youmi_installed_packages, whose one row per user holds the reported packages as JSON.
 */
public class InstalledPackageDao {

    /**
     * The user's JSON list of AppRecord, or null when nothing is stored for the user.
     */
    public String getPackagesJson(String userId) {
        SQLiteDatabase database = DatabaseHelper.getInstance().openReadableDatabase();
        try (Cursor cursor = database.query("youmi_installed_packages", new String[]{"packages"}, "userId=?",
                new String[]{userId}, null, null, "id")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }
}
