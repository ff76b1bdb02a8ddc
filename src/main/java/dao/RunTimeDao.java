package dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import entity.RunTimeRecord;

/**
 * Reads and writes youmi_app_running_time, one row per user and package.
 */
public class RunTimeDao {

    public static final String TABLE = "youmi_app_running_time";

    /**
     * Null when there is no such row, or no package (as on the run-time monitor's first tick).
     */
    public RunTimeRecord findRecord(String userId, String packageName) {
        if (userId == null || packageName == null) {
            return null;
        }
        return DaoSupport.find(TABLE, userId, packageName, RunTimeDao::read);
    }

    public List<RunTimeRecord> findAllRecords() {
        return DaoSupport.query(TABLE, null, null, RunTimeDao::read);
    }

    /**
     * Writes every value of the record to its user's and package's row.
     */
    public void updateRecord(RunTimeRecord record) {
        ContentValues values = DaoSupport.stepValues(record.reportId, record.taskId, record.adId, record.stepId, record.step);
        values.put("ranTime", record.ranTime);
        values.put("targetTime", record.targetTime);
        DaoSupport.update(TABLE, values, record.userId, record.packageName);
    }

    public void deleteRecord(String userId, String packageName) {
        DaoSupport.delete(TABLE, userId, packageName);
    }

    private static RunTimeRecord read(Cursor cursor) {
        RunTimeRecord record = new RunTimeRecord();
        record.userId = DaoSupport.string(cursor, "userId");
        record.packageName = DaoSupport.string(cursor, "packageName");
        record.ranTime = DaoSupport.number(cursor, "ranTime");
        record.targetTime = DaoSupport.number(cursor, "targetTime");
        record.reportId = DaoSupport.string(cursor, "reportId");
        record.taskId = DaoSupport.number(cursor, "taskId");
        record.adId = DaoSupport.number(cursor, "adId");
        record.stepId = DaoSupport.number(cursor, "stepId");
        record.step = (int) DaoSupport.number(cursor, "step");
        return record;
    }
}
