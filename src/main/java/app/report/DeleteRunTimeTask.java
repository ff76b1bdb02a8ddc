/*
 * Deletes one user's run-time record for a package; AppRunTimeReporter queues it after the server
 * accepts a report, and any failure is logged and swallowed.
 */
package app.report;

import android.util.Log;

import dao.RunTimeDao;

public class DeleteRunTimeTask implements Runnable {

    public final String userId;
    public final String packageName;

    public DeleteRunTimeTask(AppRunTimeReporter owner, String userId, String packageName) {
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            RunTimeDao runTimeDao = new RunTimeDao();
            runTimeDao.deleteRecord(userId, packageName);
        } catch (Exception e) {
            Log.e("youmiOffersWall", "Delete app run time record throw exception.", e);
        }
    }
}
