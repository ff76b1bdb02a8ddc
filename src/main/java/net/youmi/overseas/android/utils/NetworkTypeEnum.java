package net.youmi.overseas.android.utils;

/**
 * The kind of network the device is on, as app.prefs.NetworkUtils reads it.
 */
public enum NetworkTypeEnum {
    NO_NETWORK,
    WIFI,
    MOBILE
}
