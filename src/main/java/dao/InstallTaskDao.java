/*
 * Maps install-task rows to InstallTaskRecord and back through DaoSupport, which opens and closes
 * the shared database around each call. The lookup, the update and the delete all match rows on
 * user id and package name.
 */
package dao;

import android.database.Cursor;

import entity.InstallTaskRecord;

/**
 * Reads and writes youmi_install_task_info, one row per user and package.
 */
public class InstallTaskDao {

    public static final String TABLE = "youmi_install_task_info";

    /**
     * Returns the first matching row in id order, or null when no row matches.
     */
    public InstallTaskRecord findTask(String userId, String packageName) {
        return DaoSupport.find(TABLE, userId, packageName, InstallTaskDao::read);
    }

    /**
     * Rewrites only the step values of an existing row. Nothing is inserted when no row matches,
     * and userId and packageName are never changed.
     */
    public void updateTask(InstallTaskRecord record) {
        DaoSupport.update(TABLE, DaoSupport.stepValues(record.reportId, record.taskId, record.adId, record.stepId,
                record.step), record.userId, record.packageName);
    }

    public void deleteTask(String userId, String packageName) {
        DaoSupport.delete(TABLE, userId, packageName);
    }

    private static InstallTaskRecord read(Cursor cursor) {
        InstallTaskRecord record = new InstallTaskRecord();
        record.userId = DaoSupport.string(cursor, "userId");
        record.packageName = DaoSupport.string(cursor, "packageName");
        record.reportId = DaoSupport.string(cursor, "reportId");
        record.taskId = DaoSupport.number(cursor, "taskId");
        record.adId = DaoSupport.number(cursor, "adId");
        record.stepId = DaoSupport.number(cursor, "stepId");
        // The step column is read as a long and narrowed to int.
        record.step = (int) DaoSupport.number(cursor, "step");
        return record;
    }
}
