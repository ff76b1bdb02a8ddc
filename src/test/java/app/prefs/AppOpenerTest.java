/*
 * Exercises AppOpener: reading a package name out of each link form, and openOffer in modes 2 and
 * 3 against a YoumiWebActivity built in setUp. openOffer's work lands on three executors, so
 * drainAll waits on each of them before DAO rows are read. The server from startServer takes the
 * uploads and is stopped in tearDown.
 */
package app.prefs;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.report.AppRunTimeReporter;
import app.report.InstalledPackageReporter;
import dao.InstallTaskDao;
import dao.PackageIntentDao;
import dao.RunTimeDao;
import intent.PackageIntentSaver;
import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.ui.YoumiTaskDetailActivityTest;
import net.youmi.overseas.android.utils.BrowserUtils;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class AppOpenerTest {

    private OffersServerStub server;
    private YoumiWebActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        registered();
        activity = Robolectric.buildActivity(YoumiWebActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each drain waits only for work already queued on that executor when it is called.
     */
    private void drainAll() throws Exception {
        drain(InstalledPackageReporter.instance.executor);
        drain(PackageIntentSaver.INSTANCE.executor);
        drain(AppRunTimeReporter.instance.executor);
    }

    @Test
    public void parsePackageNameReadsEachLinkForm() {
        // Market and Play links give the id query value, android-app links give the host with or
        // without a path, and intent links give the package= field.
        assertEquals("com.a", AppOpener.parsePackageName("market://details?id=com.a&hl=en"));
        assertEquals("com.b", AppOpener.parsePackageName("https://play.google.com/store/apps/details?id=com.b"));
        assertEquals("com.c", AppOpener.parsePackageName("android-app://com.c/https/host/path"));
        assertEquals("com.d", AppOpener.parsePackageName("android-app://com.d"));
        assertEquals("com.e", AppOpener.parsePackageName("intent://open#Intent;scheme=x;package=com.e;end"));
        assertNull(AppOpener.parsePackageName("market://details?hl=en"));
        assertNull(AppOpener.parsePackageName("intent://open#Intent;scheme=x;end"));
        assertNull(AppOpener.parsePackageName("https://offers.example/?id=com.f"));
    }

    @Test
    public void openOfferRefusesOtherLinksAndModes() throws Exception {
        // The eighth argument is the mode, as the tests below show. An empty link and a market
        // link in mode 2, and a web link in mode 1, all return false and leave no task for com.x.
        assertFalse(AppOpener.openOffer(activity, "", "1", 1, 0, 1, 1, 2, 0, "com.x"));
        assertFalse(AppOpener.openOffer(activity, "market://details?id=com.x", "1", 1, 0, 1, 1, 2, 0, "com.x"));
        assertFalse(AppOpener.openOffer(activity, "https://offers.example/x", "1", 1, 0, 1, 1, 1, 0, "com.x"));
        drainAll();
        assertNull(new InstallTaskDao().findTask("10001", "com.x"));
    }

    /** Mode 2: an install task only for a package that is not installed yet. */
    @Test
    public void installModeSavesATaskOnlyForAMissingPackage() throws Exception {
        YoumiTaskDetailActivityTest.installLaunchable("com.here");
        AppOpener.openOffer(activity, "android-app://com.here", "7", 70, 0, 71, 1, 2, 0, "com.here");
        // com.here is already installed, so its android-app link starts it directly and no task is
        // kept.
        assertEquals("com.here", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        AppOpener.openOffer(activity, "https://offers.example/x", "8", 80, 0, 81, 1, 2, 0, "com.missing");
        drainAll();
        assertNull(new InstallTaskDao().findTask("10001", "com.here"));
        assertEquals("8", new InstallTaskDao().findTask("10001", "com.missing").reportId);
    }

    /** Mode 3: a missing app opened on Play saves its intent and run-time target for the install. */
    @Test
    public void experienceModeOnPlaySavesIntentAndTarget() throws Exception {
        // Registers a Play activity that handles https on play.google.com, so the Play link
        // resolves and openOffer returns true.
        ComponentName store = new ComponentName(BrowserUtils.GOOGLE_PLAY_PACKAGE, "Store");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("play.google.com", null);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        assertTrue(AppOpener.openOffer(activity, "https://play.google.com/store/apps/details?id=com.game",
                "9", 90, 0, 91, 1, 3, 30, "com.game"));
        drainAll();
        assertEquals(BrowserUtils.GOOGLE_PLAY_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
        assertNotNull(new PackageIntentDao().getRecord("10001", "com.game"));
        assertEquals(30000, new RunTimeDao().findRecord("10001", "com.game").targetTime);
        assertNotNull(new InstallTaskDao().findTask("10001", "com.game"));
    }
}
