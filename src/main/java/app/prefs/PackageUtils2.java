package app.prefs;

import android.content.Context;

public class PackageUtils2 {
    /**
     * A null context yields an empty string instead of throwing.
     */
    public static String getAppPackage(Context context) {
        return context != null ? context.getPackageName() : "";
    }
}
