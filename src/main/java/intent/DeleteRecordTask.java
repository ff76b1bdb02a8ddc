/*
 * Deletes, on whatever thread runs it, every youmi_package_intent row for one package name
 * regardless of user, opening the shared database helper and releasing it in finally even when the
 * delete throws.
 */
package intent;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import db.DatabaseHelper;

public class DeleteRecordTask implements Runnable {

    /**
     * Package whose rows are deleted, matched exactly through a bound selection argument.
     */
    public final String packageName;

    public DeleteRecordTask(PackageIntentSaver store, String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Log.i("sampleOffersWall", "Delete package and intent record: " + packageName);
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        try {
            database.delete("youmi_package_intent", "packageName=?", new String[]{packageName});
        } catch (Exception e) {
            Log.e("sampleOffersWall", "Delete package and intent records fail.", e);
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }
}
