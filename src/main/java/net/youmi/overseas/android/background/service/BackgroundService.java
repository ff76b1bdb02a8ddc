/*
 * A started service that runs the same monitor and bootstrap tasks as the job service and asks the
 * system to restart it through START_STICKY. It shows a foreground notification on oppo or vivo
 * devices, or whenever alwaysStart is set. The monitor starts on each start command and stops when
 * the service is destroyed or its task is removed.
 */
package net.youmi.overseas.android.background.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.bootstrap.Bootstrap;

import app.notify.ForegroundNotifier;

import app.prefs.LogUtils;

import monitor.RunTimeMonitor;

public class BackgroundService extends Service {

    public static final String LOG_TAG = "net.youmi.overseas.android.background.service.BackgroundService";

    /**
     * Defaults to false. When true, the foreground notification is shown on every brand.
     */
    public static boolean alwaysStart;

    public static boolean isOppoOrVivo() {
        final String brand = Build.BRAND;
        return brand.toLowerCase().equals("oppo") || brand.toLowerCase().equals("vivo");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info(BackgroundService.LOG_TAG, "onStartCommand: " + startId);
        if (isOppoOrVivo() || alwaysStart) {
            ForegroundNotifier.getInstance().startForegroundNotification(this);
        }
        // These run again on every start command, including sticky restarts.
        RunTimeMonitor.instance.start();
        Bootstrap.startBackgroundTasks();
        return START_STICKY; // 杀掉App后,service中的代码仍然有效
    }

    @Override
    public void onCreate() {
        LogUtils.info(BackgroundService.LOG_TAG, "onCreate");
        Bootstrap.registerReceivers(this);
    }

    @Override
    public void onDestroy() {
        LogUtils.info(BackgroundService.LOG_TAG, "onDestroy");
        RunTimeMonitor.instance.stop();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        LogUtils.info(BackgroundService.LOG_TAG, "onTaskRemoved");
        RunTimeMonitor.instance.stop();
    }

}
