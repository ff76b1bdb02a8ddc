/*
 * Tests RunTimeMonitor's ticks and AppRunTimeReporter's reports of run time. setUp grants
 * usage-stats access and installs com.game and com.other. target writes a record for user 10001
 * with step 1021 of offer 102. foreground adds a resumed event one second after the previous one.
 * ticking builds a MonitorTask that the test runs by hand instead of on a timer. Reports go to
 * /v1/ads/steps/finish, and the tests wait on the reporter's executor and disposable before
 * reading RunTimeDao.
 */
package monitor;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PrefsHolder;
import app.report.AppRunTimeReporter;
import dao.RunTimeDao;
import net.youmi.overseas.android.ui.YoumiTaskDetailActivityTest;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class RunTimeMonitorTest {

    private OffersServerStub server;
    private final RunTimeMonitor monitor = RunTimeMonitor.instance;
    private final RunTimeDao dao = new RunTimeDao();
    /**
     * Starts a minute in the past and advances 1 s per foreground call, so events stay ordered and
     * earlier than now.
     */
    private long clock = System.currentTimeMillis() - 60_000;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        registered();
        // Grants the usage-stats app op to this app's uid, which reading usage events requires.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        YoumiTaskDetailActivityTest.installLaunchable("com.game");
        YoumiTaskDetailActivityTest.installLaunchable("com.other");
    }

    @After
    public void tearDown() {
        monitor.stop();
        server.stop();
    }

    private void target(String packageName, long ranTime, long targetTime) throws Exception {
        AppRunTimeReporter.instance.saveAppRunTimeData("10001", packageName, ranTime, targetTime, "click", 102, 0, 1021, 1);
        drain(AppRunTimeReporter.instance.executor);
    }

    /** Puts the package in front, as the usage events of a device would show it. */
    private void foreground(String packageName) {
        clock += 1000;
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, clock, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    /** Runs one tick as the timer would, with the monitor marked as running. */
    private RunTimeMonitor.MonitorTask ticking() {
        // run is called directly, so running has to be set here; the stop test reads it back as
        // false.
        monitor.running = true;
        return monitor.new MonitorTask();
    }

    /** Each tick credits 5 s to the app seen on the tick before; at target it is reported and deleted. */
    @Test
    public void creditsThePreviousAppAndReportsAtTarget() throws Exception {
        target("com.game", 0, 10_000);
        target("com.other", 0, 60_000);
        RunTimeMonitor.MonitorTask task = ticking();
        // With targets of 10 s and 60 s: tick 1 sees com.game, which stays at 0. Tick 2 sees
        // com.other, and com.game gets 5000. Tick 3 sees com.game, and com.other gets 5000. Tick 4
        // has no new event and still sees com.game, which reaches 10000, its target.
        foreground("com.game");
        task.run();
        assertEquals("the first tick only notes the app", 0, dao.findRecord("10001", "com.game").ranTime);
        foreground("com.other");
        task.run();
        assertEquals("credited to the app of the tick before", 5000, dao.findRecord("10001", "com.game").ranTime);
        assertEquals(0, dao.findRecord("10001", "com.other").ranTime);
        foreground("com.game");
        task.run();
        assertEquals(5000, dao.findRecord("10001", "com.other").ranTime);
        task.run();
        assertEquals(10_000, dao.findRecord("10001", "com.game").ranTime);
        drain(AppRunTimeReporter.instance.executor);
        await(() -> server.last("/v1/ads/steps/finish") != null && AppRunTimeReporter.instance.disposable.isDisposed());
        assertEquals("1021", server.last("/v1/ads/steps/finish").get("step_id"));
        assertEquals("102", server.last("/v1/ads/steps/finish").get("oid"));
        drain(AppRunTimeReporter.instance.executor);
        assertNull("code 0: deleted", dao.findRecord("10001", "com.game"));
        assertNotNull(dao.findRecord("10001", "com.other"));
        // Reaching one target does not stop the monitor while com.other still has a record.
        assertTrue(monitor.running);
    }

    /** A non-zero answer keeps the record for a later pass, which reports it again. */
    @Test
    public void recordIsKeptOnAnErrorAnswer() throws Exception {
        // The server answers -5001 to the finish call, so the record already at its target is
        // kept.
        server.failWith.put("/v1/ads/steps/finish", -5001);
        target("com.game", 10_000, 10_000);
        AppRunTimeReporter.instance.executor.execute(new app.report.ReportAllRunTimeTask(AppRunTimeReporter.instance));
        drain(AppRunTimeReporter.instance.executor);
        await(() -> server.last("/v1/ads/steps/finish") != null && AppRunTimeReporter.instance.disposable.isDisposed());
        drain(AppRunTimeReporter.instance.executor);
        assertNotNull(dao.findRecord("10001", "com.game"));

        server.failWith.clear();
        // 9_999 of 10_000 is below target, so this pass sends only com.game again and the request
        // count becomes 2.
        target("com.other", 9_999, 10_000);
        AppRunTimeReporter.instance.executor.execute(new app.report.ReportAllRunTimeTask(AppRunTimeReporter.instance));
        drain(AppRunTimeReporter.instance.executor);
        await(() -> server.requests.get("/v1/ads/steps/finish").size() == 2 && AppRunTimeReporter.instance.disposable.isDisposed());
        drain(AppRunTimeReporter.instance.executor);
        assertNull(dao.findRecord("10001", "com.game"));
        assertNotNull("below its target: not reported", dao.findRecord("10001", "com.other"));
    }

    /** Several records at target in one pass are all reported, and code 0 deletes them all. */
    @Test
    public void recordsAtTargetInOnePassAreAllDeleted() throws Exception {
        String[] packages = {"com.game", "com.other", "com.third", "com.fourth"};
        for (String packageName : packages) {
            target(packageName, 10_000, 10_000);
        }
        AppRunTimeReporter.instance.executor.execute(new app.report.ReportAllRunTimeTask(AppRunTimeReporter.instance));
        drain(AppRunTimeReporter.instance.executor);
        // The wait ends only when every row is gone, and all four records must each have been sent
        // once.
        await(() -> dao.findAllRecords().isEmpty());
        assertEquals(packages.length, server.requests.get("/v1/ads/steps/finish").size());
    }

    /** The monitor stops with no user, with no record, and with no tracked app installed. */
    @Test
    public void stopsWhenNothingIsLeftToTrack() throws Exception {
        // Each case adds what the one before lacked; with no record at all, the first tick stops
        // the monitor.
        ticking().run();
        assertFalse("no record", monitor.running);

        // com.gone has a record but was never installed in setUp.
        target("com.gone", 0, 10_000);
        ticking().run();
        assertFalse("tracked app not installed", monitor.running);

        target("com.game", 0, 10_000);
        RunTimeMonitor.MonitorTask task = ticking();
        task.run();
        assertTrue(monitor.running);
        // Same task, next tick: clearing the user id stops the monitor, even though a record and
        // an installed app remain.
        PrefsHolder.getInstance().preferences.edit().putString("youmi_user_id", "").apply();
        task.run();
        assertFalse("no user", monitor.running);
    }
}
