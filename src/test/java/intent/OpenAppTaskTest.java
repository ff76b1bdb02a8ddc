/*
 * Tests what happens to saved package intents when added and removed broadcasts reach the
 * receivers that setUp registers through Bootstrap. added sends the broadcast, runs the main
 * looper, and then drains the PackageIntentSaver executor, so the launch and the row deletion are
 * done before the asserts.
 */
package intent;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bootstrap.Bootstrap;
import app.report.AppRunTimeReporter;
import app.report.InstalledPackageReporter;
import dao.PackageIntentDao;
import monitor.RunTimeMonitor;
import net.youmi.overseas.android.ui.YoumiTaskDetailActivityTest;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class OpenAppTaskTest {

    private OffersServerStub server;
    private final PackageIntentSaver saver = PackageIntentSaver.INSTANCE;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        registered();
        Bootstrap.registerReceivers(app());
    }

    @After
    public void tearDown() {
        // A launch starts the singleton monitor, so it is stopped here; startServer also stops it
        // before the next test.
        RunTimeMonitor.instance.stop();
        server.stop();
    }

    private void added(String packageName) throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        await(() -> true);
        drain(saver.executor);
    }

    /** An installed package with a saved intent is launched, tracked, and its row deleted. */
    @Test
    public void savedPackageIsLaunchedOnceInstalled() throws Exception {
        saver.saveRecord("10001", "com.game", "", "", 0, 0, 0, 0);
        AppRunTimeReporter.instance.saveAppRunTimeData("10001", "com.game", 0, 30_000, "click", 102, 0, 1021, 1);
        // The run-time record exists before the install, so the monitor has a target as soon as
        // the launch starts it.
        drain(AppRunTimeReporter.instance.executor);
        YoumiTaskDetailActivityTest.installLaunchable("com.game");
        added("com.game");
        assertEquals("com.game", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(RunTimeMonitor.instance.running);
        assertNull(new PackageIntentDao().getRecord("10001", "com.game"));

        // getNextStartedActivity consumed the earlier launch, so null below means this broadcast
        // started nothing.
        YoumiTaskDetailActivityTest.installLaunchable("com.plain");
        added("com.plain");
        assertNull("no saved row: nothing launched", shadowOf(app()).getNextStartedActivity());
    }

    /** A removed package's saved rows go, for every user. */
    @Test
    public void removedPackageDeletesItsSavedRows() throws Exception {
        saver.saveRecord("10001", "com.game", "", "", 0, 0, 0, 0);
        // The same package for a second user, 20002, and another package for 10001 that must be
        // kept.
        saver.saveRecord("20002", "com.game", "", "", 0, 0, 0, 0);
        saver.saveRecord("10001", "com.keep", "", "", 0, 0, 0, 0);
        drain(saver.executor);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game")));
        await(() -> true);
        drain(saver.executor);
        drain(InstalledPackageReporter.instance.executor);
        assertNull(new PackageIntentDao().getRecord("10001", "com.game"));
        assertNull(new PackageIntentDao().getRecord("20002", "com.game"));
        assertNotNull(new PackageIntentDao().getRecord("10001", "com.keep"));
    }
}
