package app.bootstrap;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.prefs.LogUtils;
import app.prefs.PrefsHolder;
import app.report.AppRunTimeReporter;
import app.report.InstalledPackageReporter;
import app.report.RemovePackageTask;
import app.report.ReportAllPackagesTask;
import app.report.ReportAllRunTimeTask;
import app.report.ReportPackageTask;
import intent.DeleteRecordTask;
import intent.OpenAppTask;
import intent.PackageIntentSaver;

import net.youmi.overseas.android.background.service.BackgroundJobService;
import net.youmi.overseas.android.background.service.BackgroundService;

/**
 * Starts the SDK's background work: the service and the job, the package receivers, and the report
 * tasks that both of them run.
 */
public class Bootstrap {

    public static final String LOG_TAG = "app.bootstrap.Bootstrap";

    private static boolean receiversRegistered;

    /**
     * Sets the flag that posts the foreground notification on every brand, starts the service when
     * it is set, and schedules the self-renewing job in either case.
     */
    public static void startBackgroundService(Application app, boolean alwaysStart) {
        BackgroundService.alwaysStart = alwaysStart;
        if (alwaysStart) {
            Intent intent = new Intent(app, BackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                app.startForegroundService(intent);
            } else {
                app.startService(intent);
            }
        }
        BackgroundJobService.scheduleJob(app, BackgroundJobService.jobIdCounter);
    }

    /**
     * Queues the report of every unreported package and of every run time that reached its target.
     */
    public static void startBackgroundTasks() {
        InstalledPackageReporter packageReporter = InstalledPackageReporter.instance;
        packageReporter.executor.execute(new ReportAllPackagesTask(packageReporter));
        AppRunTimeReporter runTimeReporter = AppRunTimeReporter.instance;
        runTimeReporter.executor.execute(new ReportAllRunTimeTask(runTimeReporter));
    }

    /**
     * Registers, once per process, the receivers for installed and removed packages.
     */
    public static synchronized void registerReceivers(Context context) {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(new PackageReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(new PackageReceiver(), filter);
        }
    }

    public static class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() == null) {
                return;
            }
            String packageName = intent.getData().getSchemeSpecificPart();
            LogUtils.info(LOG_TAG, intent.getAction() + ": " + packageName);
            InstalledPackageReporter reporter = InstalledPackageReporter.instance;
            PackageIntentSaver saver = PackageIntentSaver.INSTANCE;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
                reporter.executor.execute(new ReportPackageTask(reporter, packageName));
                saver.executor.execute(new OpenAppTask(saver, userId, packageName));
            } else {
                reporter.executor.execute(new RemovePackageTask(reporter, packageName));
                saver.executor.execute(new DeleteRecordTask(saver, packageName));
            }
        }
    }
}
