package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DatabaseHelper;
import entity.InstallTaskRecord;

/**
 * Reads and writes youmi_install_task_info, one row per user and package.
 */
public class InstallTaskDao {

    public static final String TABLE = "youmi_install_task_info";
    public static final String WHERE = "userId=? and packageName=?";

    public InstallTaskRecord findTask(String userId, String packageName) {
        SQLiteDatabase database = DatabaseHelper.getInstance().openReadableDatabase();
        try (Cursor cursor = database.query(TABLE, null, WHERE, new String[]{userId, packageName}, null, null, "id")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            InstallTaskRecord record = new InstallTaskRecord();
            record.userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
            record.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
            record.reportId = cursor.getString(cursor.getColumnIndexOrThrow("reportId"));
            record.taskId = cursor.getLong(cursor.getColumnIndexOrThrow("taskId"));
            record.adId = cursor.getLong(cursor.getColumnIndexOrThrow("adId"));
            record.stepId = cursor.getLong(cursor.getColumnIndexOrThrow("stepId"));
            record.step = cursor.getInt(cursor.getColumnIndexOrThrow("step"));
            return record;
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    public void updateTask(InstallTaskRecord record) {
        ContentValues values = new ContentValues();
        values.put("reportId", record.reportId);
        values.put("taskId", record.taskId);
        values.put("adId", record.adId);
        values.put("stepId", record.stepId);
        values.put("step", record.step);
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.update(TABLE, values, WHERE, new String[]{record.userId, record.packageName});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    public void deleteTask(String userId, String packageName) {
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.delete(TABLE, WHERE, new String[]{userId, packageName});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }
}
