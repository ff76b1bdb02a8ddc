/*
 * Lazily creates a single wrapper over the private SharedPreferences file youmi_offers_wall, using
 * the SDK instance as its Context. Callers read the user id, app id, token and sign key through
 * its public preferences field.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import net.youmi.overseas.android.YoumiOffersWallSdk;

public class PrefsHolder {
    public PrefsHolder(Context context) {
        preferences = context.getSharedPreferences("youmi_offers_wall", Context.MODE_PRIVATE);
    }

    public static PrefsHolder getInstance() {
        if (instance == null) {
            synchronized (PrefsHolder.class) {
                if (instance == null) {
                    instance = new PrefsHolder(YoumiOffersWallSdk.getInstance());
                }
            }
        }
        return instance;
    }

    public SharedPreferences preferences;

    public static volatile PrefsHolder instance;
}
