package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.youmi.overseas.android.YoumiOffersWallSdk;

/**
 * The SDK's SQLite store. Threads share one connection: every open is paired with a
 * closeDatabase(), and the connection closes when the last user is done.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String NAME = "youmi_offers_wall.db";
    public static final int VERSION = 1;

    private static DatabaseHelper instance;
    private int openCount;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(YoumiOffersWallSdk.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Run time counted toward a step's target, in ms.
        db.execSQL("CREATE TABLE youmi_app_running_time (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, "
                + "packageName TEXT, ranTime INTEGER, targetTime INTEGER, reportId TEXT, taskId INTEGER, "
                + "adId INTEGER, stepId INTEGER, step INTEGER)");
        // Install steps waiting for their package to be installed.
        db.execSQL("CREATE TABLE youmi_install_task_info (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, "
                + "packageName TEXT, reportId TEXT, taskId INTEGER, adId INTEGER, stepId INTEGER, step INTEGER)");
        // One row per user: the JSON list of the packages already reported.
        db.execSQL("CREATE TABLE youmi_installed_packages (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, "
                + "packages TEXT)");
        // Packages to open once they are installed.
        db.execSQL("CREATE TABLE youmi_package_intent (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, "
                + "packageName TEXT, intent TEXT, reportId TEXT, taskId INTEGER, adId INTEGER, stepId INTEGER, "
                + "step INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0) {
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     * The same shared connection; reads go through it like writes.
     */
    public synchronized SQLiteDatabase openReadableDatabase() {
        return openDatabase();
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            database.close();
            database = null;
        }
    }
}
