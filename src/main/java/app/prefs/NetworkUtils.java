/*
 * Classifies the device's active connection as none, Wi-Fi or mobile.
 */
package app.prefs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.youmi.overseas.android.utils.NetworkTypeEnum;

public class NetworkUtils {
    /**
     * NO_NETWORK when no network is connected (or the context is null), else WIFI or MOBILE.
     */
    public static NetworkTypeEnum getNetworkType(Context context) {
        if (context == null) {
            return NetworkTypeEnum.NO_NETWORK;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no active network, so nothing null is
        // dereferenced.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkTypeEnum.NO_NETWORK;
        }
        // Any connected type other than TYPE_WIFI, such as ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkTypeEnum.WIFI : NetworkTypeEnum.MOBILE;
    }
}
