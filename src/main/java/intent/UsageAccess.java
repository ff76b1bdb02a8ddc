/*
 * Checks and requests the usage-stats access that RunTimeMonitor needs to find the foreground app
 * on Lollipop and later, and supplies an ordering for UsageStats. The check reads the app-op mode
 * for this process and falls back to the declared permission when the mode is default.
 */
package intent;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import app.prefs.LogUtils;

import java.util.Comparator;

public class UsageAccess {

    private static final String TAG = "intent.UsageAccess";

    public static final int NONE = 0;

    /**
     * Before Lollipop there is no usage-stats app-op, so access is reported as granted.
     */
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            // MODE_DEFAULT means no explicit choice is recorded, so the PACKAGE_USAGE_STATS
            // permission grant decides.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                return (mode == AppOpsManager.MODE_ALLOWED);
            }
        }
        return true;
    }

    public static void openUsageSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.USAGE_ACCESS_SETTINGS");
            // An Activity gets startActivityForResult so the result comes back to it with request
            // code 409; other contexts need FLAG_ACTIVITY_NEW_TASK to start an activity outside a
            // task.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 409);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "Start usage access settings activity fail.", e);
        }
    }


    // sorts usage stats by last time stamp, newest first
    public static class StatsTimeComparator implements Comparator<UsageStats> {
        @Override
        public int compare(UsageStats l, UsageStats r) {
            long rl = l.getLastTimeStamp();
            long rr = r.getLastTimeStamp();
            // Example: timestamps 200 and 100 compare as -1, so 200 sorts ahead of 100.
            return rl > rr ? -1 : (rl < rr) ? 1 : 0;
        }
    }
}
