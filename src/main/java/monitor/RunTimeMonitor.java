/*
 * Polls every five seconds for how long a user's offer apps stay in the foreground and queues a
 * report once a package reaches its target time. start schedules a MonitorTask on a fresh Timer;
 * each tick reads the user id from preferences, checks that run-time rows exist and that at least
 * one of their apps is installed, and stops the monitor otherwise. Ticks with the screen off or
 * locked skip timing. The foreground package comes from running processes, usage stats or usage
 * events depending on OS level, and each tick adds five seconds to the row of the package seen on
 * the previous tick.
 */
package monitor;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import app.report.ReportRunTimeTask;
import app.report.AppRunTimeReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import app.prefs.LogUtils;
import app.prefs.PrefsHolder;

import db.DatabaseHelper;
import entity.RunTimeRecord;
import intent.UsageAccess;
import dao.RunTimeDao;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.utils.BrowserUtils;

public class RunTimeMonitor {

    private static final String TAG = "monitor.RunTimeMonitor";

    /**
     * Timer and task are replaced on every start and nulled on stop, since a cancelled Timer
     * cannot be scheduled again.
     */
    public Timer timer;
    public TimerTask timerTask;
    public RunTimeDao store = new RunTimeDao();
    /**
     * Guards start and stop, so a second start while running does not schedule a second timer.
     * Both are synchronized, as the timer thread stops the monitor while callers start it.
     */
    public boolean running;

    /**
     * Shared monitor that OpenAppTask starts, holding the one set of timer state for the process.
     */
    public static RunTimeMonitor instance = new RunTimeMonitor();

    public synchronized void start() {
        if (!running) {
            LogUtils.info(TAG, "start monitor app run time task");
            running = true;
            timer = new Timer();
            timerTask = new MonitorTask();
            // First run is immediate (delay 0), then every 5 * 1000 = 5000 ms, matching the fixed
            // 5-second credit each tick adds below.
            timer.schedule(timerTask, 0, 5 * 1000);
        }
    }

    /**
     * Also called from the timer thread inside MonitorTask; Timer.cancel lets the task that is
     * running finish and prevents any later runs.
     */
    public synchronized void stop() {
        if (running) {
            LogUtils.info(TAG, "stop monitor app run time task");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            running = false;
        }
    }

    public class MonitorTask extends TimerTask {

        /**
         * Foreground package from the previous tick; starts null, and each start creates a new
         * task, so timing restarts with no previous package.
         */
        public String lastPackage;

        @Override
        public void run() {
            String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
            // Without a user id no rows can match, so monitoring stops.
            if (TextUtils.isEmpty(userId)) {
                stop();
                return;
            }

            int count = 0;
            if (!TextUtils.isEmpty(userId)) {
                SQLiteDatabase database = DatabaseHelper.getInstance().openReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = database.query("youmi_app_running_time", new String[]{"count(*)"}, "userId=?",
                            new String[]{userId}, null, null, null);
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Count app run time records fail.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    DatabaseHelper.getInstance().closeDatabase();
                }
            }
            // Zero rows stops the timer before the full query and install checks; a count query
            // that throws also leaves count at 0 and stops it.
            if (count == 0) {
                stop();
                return;
            }

            ArrayList<RunTimeRecord> list = new ArrayList<>();
            if (!TextUtils.isEmpty(userId)) {
                SQLiteDatabase database = DatabaseHelper.getInstance().openReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = database.query("youmi_app_running_time", null, "userId=?",
                            new String[]{userId}, null, null, null);
                    while (cursor.moveToNext()) {
                        // Only packageName is read from each row; other record fields keep their
                        // defaults, as they are only used for the install check.
                        RunTimeRecord record = new RunTimeRecord();
                        record.userId = userId;
                        record.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        list.add(record);
                    }
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Query app run time records fail.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    DatabaseHelper.getInstance().closeDatabase();
                }
            }
            boolean appInstalled = false;
            // Any one installed package keeps monitoring alive; it stops only when every listed
            // app is missing.
            for (RunTimeRecord record : list) {
                boolean installed = BrowserUtils.isInstalled(YoumiOffersWallSdk.getInstance(), record.packageName);
                if (installed) {
                    appInstalled = true;
                }
            }
            if (!appInstalled) {
                stop();
                return;
            }

            PowerManager powerManager =
                    (PowerManager) YoumiOffersWallSdk.getInstance().getSystemService(Context.POWER_SERVICE);
            boolean screenOn = false;
            // isInteractive replaces isScreenOn from API 20 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                screenOn = powerManager.isInteractive();
            } else {
                screenOn = powerManager.isScreenOn();
            }
            boolean inLocked = false;
            if (screenOn) {
                KeyguardManager keyguardManager = (KeyguardManager) YoumiOffersWallSdk.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
                inLocked = keyguardManager.isKeyguardLocked();
            }
            // Returns without touching lastPackage, so the first tick after unlock still credits
            // the package seen before the screen went off.
            if (!screenOn || inLocked) {
                return;
            }

            Context context = YoumiOffersWallSdk.getInstance();
            String topActivityPackageName = null;
            // Before Lollipop the first process with foreground importance is taken and its
            // process name used as the package name; on later versions without usage access the
            // top package stays null and nothing is credited this tick.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                for (int i = 0; processes != null && i < processes.size(); i++) {
                    ActivityManager.RunningAppProcessInfo process = processes.get(i);
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        topActivityPackageName = process.processName;
                        break;
                    }
                }
            } else if (UsageAccess.hasUsageAccess(context)) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // 600 * 1000 ms looks back ten minutes of usage data.
                long lookBackTime = 600 * 1000;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - lookBackTime, time);
                    // Sorted newest last use first, so the first app whose last event was a
                    // foreground move is taken as the top package.
                    Collections.sort(stats, new UsageAccess.StatsTimeComparator());
                    try {
                        // hidden field holding the type of the last event of each app
                        Field field = UsageStats.class.getField("mLastEvent");
                        if (field != null) {
                            for (UsageStats usageStats : stats) {
                                try {
                                    // A read failure for one entry skips only that entry; if the
                                    // field cannot be found at all, NoSuchFieldException is caught
                                    // and no package is chosen.
                                    int eventType = field.getInt(usageStats);
                                    // MOVE_TO_FOREGROUND has the same value as ACTIVITY_RESUMED,
                                    // which is used on Q and later.
                                    if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                        topActivityPackageName =  usageStats.getPackageName();
                                        break;
                                    }
                                } catch (IllegalAccessException ignored) {
                                }
                            }
                        }
                    } catch (NoSuchFieldException ignored) {
                    }
                } else {
                    UsageEvents usageEvents = usageStatsManager.queryEvents(time - lookBackTime, time);
                    // Keyed by timestamp, so events sharing a millisecond keep only the last one
                    // read.
                    TreeMap<Long, UsageEvents.Event> sortedEvents = new TreeMap<>();

                    if (usageEvents != null) {
                        while (usageEvents.hasNextEvent()) {
                            // A fresh Event is needed each pass because the map keeps a reference
                            // to every stored event.
                            UsageEvents.Event event = new UsageEvents.Event();
                            if (usageEvents.getNextEvent(event)) {
                                sortedEvents.put(event.getTimeStamp(), event);
                            }
                        }
                    } else {
                        Log.e("sampleOffersWall", "usageEvents is null");
                    }

                    if (!sortedEvents.isEmpty()) {
                        // newest event first
                        Iterator<Long> iterator = sortedEvents.navigableKeySet().descendingIterator();
                        while (iterator.hasNext()) {
                            UsageEvents.Event event = sortedEvents.get(iterator.next());
                            // The newest ACTIVITY_RESUMED in the window names the top package,
                            // even if that app has since moved to the background without a later
                            // resume.
                            if (event != null && event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                                topActivityPackageName = event.getPackageName();
                                break;
                            }
                        }
                    }
                }
            }
            LogUtils.debug(TAG, "top package name: " + topActivityPackageName + ", pre package name: " + lastPackage);
            // Time goes to lastPackage whenever some foreground package is known now, whether or
            // not it matches; a null lastPackage or one with no row credits nothing.
            if (!TextUtils.isEmpty(topActivityPackageName)) {
                RunTimeRecord record = store.findRecord(userId, lastPackage);
                if (record != null) {
                    long currentRunTime = 5 * 1000;
                    long targetRunTime = record.targetTime;
                    // Example: ranTime 25000 plus 5000 gives 30000, which meets a targetTime of
                    // 30000 and queues a report.
                    currentRunTime += record.ranTime;
                    record.ranTime = currentRunTime;
                    store.updateRecord(record);

                    LogUtils.info(TAG, record.packageName + ": current run time is " + currentRunTime + ", target time is " + targetRunTime);
                    if (currentRunTime >= targetRunTime) {
                        AppRunTimeReporter reporter = AppRunTimeReporter.instance;
                        String packageName = record.packageName;
                        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(packageName)) {
                            // The report runs on the reporter's executor, off the timer thread.
                            reporter.executor.execute(new ReportRunTimeTask(reporter, userId, packageName));
                        }
                    }
                }
            }
            // Set on every tick that gets this far, including to null when no top package was
            // found, so the next tick then credits nothing.
            lastPackage = topActivityPackageName;
        }
    }
}
