/*
 * Exercises the SDK's two public entry points against an OffersServerStub that is started before
 * each test and stopped after it. The init test reads the results from shared preferences, the
 * stub's recorded requests and the shadow application's started services. It checks that init
 * stores the app id and advertising id, starts the background service, and posts a signed
 * daily-active report only once a token has been stored. The second test checks that
 * startOffersWall opens nothing until init has run, then stores the third-party uid and starts the
 * wall.
 */
package net.youmi.overseas.android;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PrefsHolder;
import net.youmi.overseas.android.background.service.BackgroundService;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class YoumiOffersWallSdkTest {

    /**
     * Replaced in every setUp, so each test reads requests recorded by its own server instance
     * only.
     */
    private OffersServerStub server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** App id and ad id stored, DAU posted with a stored token, background service started. */
    @Test
    public void initStoresIdsPostsDauAndStartsTheService() throws Exception {
        YoumiOffersWallSdk.init(app(), "first");
        // Waiting until the advertising id reaches the preferences gives init time to finish
        // before the assertions read preferences, services and the server.
        await(() -> !prefs("youmi_gaid").isEmpty());
        assertEquals("first", prefs("youmi_aid"));
        assertEquals(AD_ID, prefs("youmi_gaid"));
        assertNull("no token yet: no DAU", server.last("/v1/app_dau"));
        // The service is matched by its component class name, because the started intents are
        // explicit and carry no action to compare.
        assertTrue(shadowOf(app()).getAllStartedServices().stream().anyMatch(intent -> intent.getComponent() != null
                && BackgroundService.class.getName().equals(intent.getComponent().getClassName())));
        assertTrue(BackgroundService.alwaysStart);

        // Storing a token by hand is what lets the second init post the daily-active report, and
        // that call also overwrites the stored app id with "second".
        PrefsHolder.getInstance().preferences.edit().putString("youmi_token", "token-9").apply();
        YoumiOffersWallSdk.init(app(), "second");
        await(() -> server.last("/v1/app_dau") != null);
        assertEquals("second", prefs("youmi_aid"));
        assertEquals("token-9", server.last("/v1/app_dau").get("token"));
        assertNotNull(server.last("/v1/app_dau").get("sign"));
    }

    /** No screen before init; after init the third uid is stored and the wall started. */
    @Test
    public void startOffersWallNeedsInit() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Before init this call must not start an activity, so getNextStartedActivity returns
        // null.
        YoumiOffersWallSdk.startOffersWall(host, "user-7");
        assertNull(shadowOf(host).getNextStartedActivity());

        initSdk();
        YoumiOffersWallSdk.startOffersWall(host, "user-7");
        assertEquals("user-7", prefs("youmi_third_uid"));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(YoumiOffersWallActivity.class.getName(), started.getComponent().getClassName());
    }
}
