package app.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    /**
     * Names of the installed packages that are not system apps, in the package manager's order.
     */
    public static List<String> getPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /**
     * A null context yields an empty string instead of throwing.
     */
    public static String getAppPackage(Context context) {
        return context != null ? context.getPackageName() : "";
    }
}
