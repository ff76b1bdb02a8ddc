package net.youmi.overseas.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens links and apps. Each open returns whether an activity was started for it.
 */
public class BrowserUtils {

    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Opens the url in whatever handles it, normally the browser.
     */
    public static void open(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens an android-app:// or intent:// link; false when nothing on the device handles it.
     */
    public static boolean openIntentUrl(Context context, String url) throws Exception {
        int flags = url.startsWith("android-app://") ? Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME;
        return startIfResolved(context, Intent.parseUri(url, flags));
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity; false when it has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && start(context, intent);
    }

    /**
     * Opens a Play page in the Play Store app, or else in any app that shows the link.
     */
    public static boolean openGooglePlay(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(GOOGLE_PLAY_PACKAGE);
        if (startIfResolved(context, intent)) {
            return true;
        }
        return startIfResolved(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean startIfResolved(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null && start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
