package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import db.DatabaseHelper;

/**
 * What the DAOs share: rows keyed by user and package, opened and closed through DatabaseHelper.
 */
final class DaoSupport {

    static final String WHERE = "userId=? and packageName=?";

    private DaoSupport() {
    }

    /** Reads one row; java.util.function is missing below API 24. */
    interface RowReader<T> {
        T read(Cursor cursor);
    }

    /** Rows of the table in insert order, each read by the mapper; all rows for a null selection. */
    static <T> List<T> query(String table, String selection, String[] args, RowReader<T> mapper) {
        List<T> records = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getInstance().openReadableDatabase();
        try (Cursor cursor = database.query(table, null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                records.add(mapper.read(cursor));
            }
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
        return records;
    }

    static <T> T find(String table, String userId, String packageName, RowReader<T> mapper) {
        List<T> records = query(table, WHERE, new String[]{userId, packageName}, mapper);
        return records.isEmpty() ? null : records.get(0);
    }

    /** The values every table holds for a step: reportId, taskId, adId, stepId and step. */
    static ContentValues stepValues(String reportId, long taskId, long adId, long stepId, int step) {
        ContentValues values = new ContentValues();
        values.put("reportId", reportId);
        values.put("taskId", taskId);
        values.put("adId", adId);
        values.put("stepId", stepId);
        values.put("step", step);
        return values;
    }

    static void update(String table, ContentValues values, String userId, String packageName) {
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.update(table, values, WHERE, new String[]{userId, packageName});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    static void delete(String table, String userId, String packageName) {
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.delete(table, WHERE, new String[]{userId, packageName});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
