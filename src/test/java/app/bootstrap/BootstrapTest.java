/*
 * Checks the SDK's background start-up: the job that init schedules, BackgroundService's
 * receivers, notification, run-time monitor and upload, and the job's id chaining. setUp has to
 * call startServer before initSdk, because startServer resets the SDK singletons and points
 * youmi.api.host at the server. registered then stores the token and user id that reporting reads,
 * and tearDown stops the server.
 */
package app.bootstrap;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.report.AppRunTimeReporter;
import monitor.RunTimeMonitor;
import net.youmi.overseas.android.background.service.BackgroundJobService;
import net.youmi.overseas.android.background.service.BackgroundService;
import net.youmi.overseas.android.ui.YoumiTaskDetailActivityTest;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    private OffersServerStub server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        registered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looked up on each call through the application, so it sees the job that initSdk scheduled in
     * setUp.
     */
    private JobScheduler scheduler() {
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Init schedules the job; the service registers the receivers, posts its notification and queues the reports. */
    @Test
    public void backgroundServiceRegistersReceiversAndReports() throws Exception {
        assertNotNull("init schedules the job", scheduler().getPendingJob(BackgroundJobService.jobIdCounter));
        // Set by hand before the service is built; the next test checks that starting with false
        // leaves it off.
        BackgroundService.alwaysStart = true;
        YoumiTaskDetailActivityTest.installLaunchable("com.game");
        // A run-time record for an installed package gives the monitor a target once the service
        // starts. Draining the reporter's executor makes the row exist before create.
        AppRunTimeReporter.instance.saveAppRunTimeData("10001", "com.game", 0, 60000, "1", 1, 0, 1, 1);
        drain(AppRunTimeReporter.instance.executor);
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create();
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof Bootstrap.PackageReceiver));
        controller.startCommand(0, 1);
        assertTrue("a tracked app is installed: the monitor runs", RunTimeMonitor.instance.running);
        assertTrue("its tap can't be redirected",
                shadowOf(controller.get()).getLastForegroundNotification().contentIntent.isImmutable());
        // The upload finishes off the main thread, so await keeps running the main looper until
        // the server has a /v1/p request. Its xpkgs value includes at least this app's own
        // package.
        await(() -> server.last("/v1/p") != null);
        assertTrue(server.last("/v1/p").get("xpkgs").contains(app().getPackageName()));
        controller.destroy();
        assertFalse(RunTimeMonitor.instance.running);
    }

    /** Without always-start the job is scheduled; each end of the job schedules the next id. */
    @Test
    public void jobIsScheduledAndReschedulesWithTheNextId() throws Exception {
        // With a start of 1, the pending job is 1; after one create and destroy of the job service
        // the counter is 2 and job 2 is pending.
        BackgroundJobService.jobIdCounter = 1;
        Bootstrap.startBackgroundService(app(), false);
        assertFalse(BackgroundService.alwaysStart);
        JobInfo job = scheduler().getPendingJob(1);
        assertEquals(BackgroundJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());

        Robolectric.buildService(BackgroundJobService.class).create().destroy();
        assertEquals(2, BackgroundJobService.jobIdCounter);
        assertNotNull(scheduler().getPendingJob(2));

        // From Integer.MAX_VALUE the next id would overflow, and the test expects it to wrap to 1
        // instead.
        BackgroundJobService.jobIdCounter = Integer.MAX_VALUE;
        Robolectric.buildService(BackgroundJobService.class).create().destroy();
        assertEquals("wraps to 1", 1, BackgroundJobService.jobIdCounter);
    }
}
