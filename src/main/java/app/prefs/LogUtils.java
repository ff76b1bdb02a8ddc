/*
 * Wraps Android logging so every message goes out under one shared tag, with the caller's tag
 * moved into a bracketed prefix of the text.
 */
package app.prefs;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String message) {
        Log.d("sampleOffersWall", "[" + tag + "] " + message);
    }

    public static void info(String tag, String message) {
        Log.i("sampleOffersWall", "[" + tag + "] " + message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e("sampleOffersWall", "[" + tag + "] " + message, throwable);
    }
}
