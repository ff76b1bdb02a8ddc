/*
 * Promotes a given Service to the foreground with a low-importance notification whose tap opens
 * the system app-details settings screen for that service's package. Callers share one instance
 * from the lazy double-checked getInstance. startForegroundNotification first picks an id, then
 * builds the tap PendingIntent and the notification on a channel named after the app package. It
 * registers that channel on Android O and later, and only then calls startForeground. The chosen
 * id serves both as the PendingIntent request code and as the foreground notification id.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.prefs.PackageUtils;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;

public class ForegroundNotifier {

    /**
     * Declared volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed object, not a partly published one.
     */
    public static volatile ForegroundNotifier instance;

    /**
     * Checks once without the lock for speed and again inside it, so that two racing threads still
     * create only one instance.
     */
    public static ForegroundNotifier getInstance() {
       if(instance == null) synchronized(ForegroundNotifier.class) {
           if(instance == null) instance = new ForegroundNotifier();
       }
       return instance;
    }

    public void startForegroundNotification(Service service) {

        // Below Android O the id is 1 when the brand is oppo or vivo, otherwise 0; from O on it is
        // always 1.
        int notifyIdx, sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion < Build.VERSION_CODES.O) {
            String brand = Build.BRAND;
            // Lower-casing first makes the match ignore case, so a brand reported as "VIVO" or
            // "Oppo" also matches.
            boolean isOppo = brand.toLowerCase().equals("oppo");
            boolean isVivo = brand.toLowerCase().equals("vivo");
            boolean isOppoOrVivo = isOppo || isVivo;
            notifyIdx = isOppoOrVivo ? 1 : 0;
        } else notifyIdx = 1;

        final Intent aboutIntent = new Intent();
        aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aboutIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        aboutIntent.setData(Uri.fromParts("package", service.getPackageName(), null));
        PendingIntent contentIntent;
        // API 31 and up requires an explicit mutability flag. The intent names no component, so it
        // is FLAG_IMMUTABLE there, which keeps others from redirecting it; FLAG_CANCEL_CURRENT below.
        contentIntent = PendingIntent.getActivity(service, notifyIdx, aboutIntent, sdkVersion >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_CANCEL_CURRENT);

        String channelId;
        // For package p the id becomes "p-bg-work"; the same id names the channel created below,
        // so the notification lands on that channel.
        channelId = String.format("%s-bg-work", PackageUtils.getAppPackage(YoumiOffersWallSdk.getInstance()));
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(service, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher_alpha);
        String ticker = "Background Work";
        builder.setContentTitle(String.format("%s %s", PackageUtils.getAppPackage(YoumiOffersWallSdk.getInstance()), ticker));
        builder.setContentIntent(contentIntent);

        NotificationChannel channel;
        // Channels exist only from Android O; the channel is registered before startForeground so
        // it is present when the notification is posted.
        if(sdkVersion >= Build.VERSION_CODES.O) {
            String channelName = "Bg Work";
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager;
            manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();

        // Plain assignment replaces whatever flags build() set instead of adding to them.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        service.startForeground(notifyIdx, notification);
    }
}
