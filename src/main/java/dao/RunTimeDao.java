package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import db.DatabaseHelper;
import entity.RunTimeRecord;

/**
 * Reads and writes youmi_app_running_time, one row per user and package.
 */
public class RunTimeDao {

    public static final String TABLE = "youmi_app_running_time";
    public static final String WHERE = "userId=? and packageName=?";

    /**
     * Null when there is no such row, or no package (as on the run-time monitor's first tick).
     */
    public RunTimeRecord findRecord(String userId, String packageName) {
        if (userId == null || packageName == null) {
            return null;
        }
        List<RunTimeRecord> records = query(WHERE, new String[]{userId, packageName});
        return records.isEmpty() ? null : records.get(0);
    }

    public List<RunTimeRecord> findAllRecords() {
        return query(null, null);
    }

    /**
     * Writes every value of the record to its user's and package's row.
     */
    public void updateRecord(RunTimeRecord record) {
        ContentValues values = new ContentValues();
        values.put("ranTime", record.ranTime);
        values.put("targetTime", record.targetTime);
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

    public void deleteRecord(String userId, String packageName) {
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.delete(TABLE, WHERE, new String[]{userId, packageName});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    private List<RunTimeRecord> query(String selection, String[] args) {
        List<RunTimeRecord> records = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getInstance().openReadableDatabase();
        try (Cursor cursor = database.query(TABLE, null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                RunTimeRecord record = new RunTimeRecord();
                record.userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
                record.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
                record.ranTime = cursor.getLong(cursor.getColumnIndexOrThrow("ranTime"));
                record.targetTime = cursor.getLong(cursor.getColumnIndexOrThrow("targetTime"));
                record.reportId = cursor.getString(cursor.getColumnIndexOrThrow("reportId"));
                record.taskId = cursor.getLong(cursor.getColumnIndexOrThrow("taskId"));
                record.adId = cursor.getLong(cursor.getColumnIndexOrThrow("adId"));
                record.stepId = cursor.getLong(cursor.getColumnIndexOrThrow("stepId"));
                record.step = cursor.getInt(cursor.getColumnIndexOrThrow("step"));
                records.add(record);
            }
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
        return records;
    }
}
