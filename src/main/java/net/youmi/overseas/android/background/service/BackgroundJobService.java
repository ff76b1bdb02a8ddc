/*
 * Keeps background work alive through JobScheduler: each time the service is destroyed, it
 * schedules a new job with the next id. scheduleJob builds a persisted job that runs between 1 and
 * 10 seconds after scheduling. On oppo or vivo devices it also starts the service directly, and
 * onStartCommand then shows a foreground notification. onStartJob starts RunTimeMonitor and the
 * bootstrap tasks. onDestroy stops the monitor and schedules the next job.
 */
package net.youmi.overseas.android.background.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.bootstrap.Bootstrap;

import app.notify.ForegroundNotifier;

import app.prefs.LogUtils;

import monitor.RunTimeMonitor;

public class BackgroundJobService extends JobService {

    public static final String LOG_TAG = "net.youmi.overseas.android.background.service.BackgroundJobService";

    /**
     * Id used for the next reschedule. It is static, so it starts at 1 again in each new process.
     */
    public static int jobIdCounter = 1;

    /**
     * Compares the brand in lower case, so "OPPO" and "Vivo" both match.
     */
    public static boolean isOppoOrVivo() {
        final String brand = Build.BRAND;
        return brand.toLowerCase().equals("oppo") || brand.toLowerCase().equals("vivo");
    }

    public static boolean scheduleJob(Context context, int jobId) {
        // From API 26, startForegroundService requires the service to enter the foreground shortly
        // after starting; onStartCommand does this on the same brands.
        if (isOppoOrVivo()) {
            Intent intent = new Intent(context, BackgroundJobService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
        LogUtils.info(BackgroundJobService.LOG_TAG, "start background job service: " + jobId);

        JobInfo.Builder builder = new JobInfo.Builder(
                jobId,
                new ComponentName(context.getPackageName(), BackgroundJobService.class.getName())
        );

        //开机后会重新调度
        builder.setPersisted(true);

        //设置任务运行的最少延迟时间
        builder.setMinimumLatency(1000);

        //设置该任务最晚必须执行的时间
        builder.setOverrideDeadline(10000);

        // Returns false when the scheduler service is missing or the schedule call does not
        // succeed.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            int result = jobScheduler.schedule(builder.build());
            return result == JobScheduler.RESULT_SUCCESS;
        }
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtils.info(BackgroundJobService.LOG_TAG, "onStartJob: " + params.getJobId());
        RunTimeMonitor.instance.start();
        Bootstrap.startBackgroundTasks();
        // Returning true marks the work as still running after this method returns, so the job
        // stays active until the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtils.info(BackgroundJobService.LOG_TAG, "onStopJob: " + params.getJobId());
        // Returning false asks the system not to retry this job; the next job is scheduled in
        // onDestroy instead.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info(LOG_TAG, "onStartCommand: " + startId);
        if (isOppoOrVivo()) {
            ForegroundNotifier.getInstance().startForegroundNotification(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        LogUtils.info(LOG_TAG, "onCreate");
        Bootstrap.registerReceivers(this);
    }

    @Override
    public void onDestroy() {
        LogUtils.info(LOG_TAG, "onDestroy");
        RunTimeMonitor.instance.stop();
        // Wraps back to 1 instead of overflowing, so the id always stays positive.
        if (BackgroundJobService.jobIdCounter < Integer.MAX_VALUE) {
            ++BackgroundJobService.jobIdCounter;
        } else {
            BackgroundJobService.jobIdCounter = 1;
        }
        // Scheduling from onDestroy makes each teardown queue the next run, which forms a loop.
        BackgroundJobService.scheduleJob(this, BackgroundJobService.jobIdCounter);
    }
}
