/*
 * Maps youmi_package_intent rows to PackageIntentRecord and back through DaoSupport, matching
 * every lookup and update on user id and package name.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;

import entity.PackageIntentRecord;

/**
 * Reads and writes youmi_package_intent, one row per user and package.
 */
public class PackageIntentDao {

    public static final String TABLE = "youmi_package_intent";

    /**
     * Returns the first match in id order, or null; any further duplicate rows are ignored.
     */
    public PackageIntentRecord getRecord(String userId, String packageName) {
        return DaoSupport.find(TABLE, userId, packageName, PackageIntentDao::read);
    }

    /**
     * Writes the intent together with the step values of the existing row. Nothing is inserted
     * when no row matches.
     */
    public void update(PackageIntentRecord record) {
        ContentValues values = DaoSupport.stepValues(record.reportId, record.taskId, record.adId, record.stepId, record.step);
        values.put("intent", record.intent);
        DaoSupport.update(TABLE, values, record.userId, record.packageName);
    }

    /**
     * Column lookups throw IllegalArgumentException when a column is absent, and step is narrowed
     * from long to int.
     */
    private static PackageIntentRecord read(Cursor cursor) {
        PackageIntentRecord record = new PackageIntentRecord();
        record.userId = DaoSupport.string(cursor, "userId");
        record.packageName = DaoSupport.string(cursor, "packageName");
        record.intent = DaoSupport.string(cursor, "intent");
        record.reportId = DaoSupport.string(cursor, "reportId");
        record.taskId = DaoSupport.number(cursor, "taskId");
        record.adId = DaoSupport.number(cursor, "adId");
        record.stepId = DaoSupport.number(cursor, "stepId");
        record.step = (int) DaoSupport.number(cursor, "step");
        return record;
    }
}
