/*
 * Covers what the offers-wall activity does on launch through its presenter: register the device,
 * store the reply, put the config into the title and drawer entries, send the SDK report, and call
 * /v1/p. It also covers cancelling those calls on release and showing register and config errors.
 * setUp starts the server and initialises the SDK, which makes register send aid-1. Each test then
 * launches its own activity.
 */
package net.youmi.overseas.android.ui;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import app.mvp.offers.SdkInitPresenterImpl;
import app.prefs.SignUtils;
import app.ui.dialog.NetErrorDialog;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class YoumiOffersWallActivityTest {

    private OffersServerStub server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Register, store, config into the title and menu, SDK report, package upload. */
    @Test
    public void registersAndLoadsTheConfig() throws Exception {
        YoumiOffersWallActivity activity = Robolectric.buildActivity(YoumiOffersWallActivity.class).setup().get();
        await(() -> activity.titleView.getText().length() > 0 && server.last("/v1/p") != null);

        Map<String, String> register = server.last("/v1/sdk_register");
        assertEquals("aid-1", register.get("aid"));
        assertEquals(AD_ID, register.get("gaid"));
        assertEquals(app().getPackageName(), register.get("package"));
        // These device fields differ between environments, so only their presence is checked, not
        // their values.
        for (String key : new String[]{"osv", "model", "brand", "device_name", "third_uid"}) {
            assertTrue(key, register.containsKey(key));
        }
        // The register reply is stored as the app id, sign key, token and user id that later
        // signed calls and the record title read.
        assertEquals("aid-1", prefs("youmi_app_id"));
        assertEquals(SignUtils.md5("key-aid-1"), prefs("youmi_sign_key"));
        assertEquals("token-10001", prefs("youmi_token"));
        assertEquals("10001", prefs("youmi_user_id"));

        assertEquals("Earn Coins", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.serviceNavLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.agreementNavLayout.getVisibility());
        assertEquals("1", server.last("/v1/yy").get("sdk"));
        assertNotNull(activity.adsListFragment);
        // ShadowLog holds every message logged during the test, and no message may contain the
        // token value.
        assertTrue("no token in the device log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("token-10001")));
    }

    /** A screen released while the calls that a register starts are out gets none of their replies. */
    @Test
    public void releaseCancelsEveryCallTheRegisterStarts() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver go into this list, so a reply arriving for a disposed
        // call becomes visible. The finally block restores the global handler for later tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            YoumiOffersWallActivity activity = Robolectric.buildActivity(YoumiOffersWallActivity.class).setup().get();
            await(() -> activity.adsListFragment != null);
            SdkInitPresenterImpl presenter = (SdkInitPresenterImpl) activity.presenter;
            // The three calls are started on the presenter directly and release runs straight
            // after, while their replies are still outstanding.
            presenter.loadConfig();
            presenter.reportSdk();
            presenter.uploadPackages();
            presenter.release();
            // The half-second sleep gives the server time to answer, and the trivial await gives
            // pending main-thread work a pass before errors is checked.
            Thread.sleep(500);
            await(() -> true);
            assertEquals("no reply reaches the released screen", Collections.emptyList(), errors);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** Errors: register -5003 and config -501 fill the empty view; a network failure shows the dialog. */
    @Test
    public void registerAndConfigErrorsFillTheEmptyView() throws Exception {
        // Register failing with -5003 shows that code's string in the empty view of the first
        // activity.
        server.failWith.put("/v1/sdk_register", -5003);
        YoumiOffersWallActivity activity = Robolectric.buildActivity(YoumiOffersWallActivity.class).setup().get();
        await(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.youmi_net_err_code_5003), activity.emptyView.statusLabel.getText().toString());

        server.failWith.clear();
        // Clearing failWith first lets register succeed, so only the config call fails, with -501.
        server.failWith.put("/v1/locale_setup", -501);
        YoumiOffersWallActivity second = Robolectric.buildActivity(YoumiOffersWallActivity.class).setup().get();
        await(() -> second.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.youmi_net_err_code_501), second.emptyView.statusLabel.getText().toString());
        // A failed config call stops the activity before it creates the offer list.
        assertNull("no config: no offer list", second.adsListFragment);

        // With the server stopped the calls fail at the network level, which shows the no-network
        // dialog instead of filling the empty view.
        server.stop();
        Robolectric.buildActivity(YoumiOffersWallActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof NetErrorDialog);
        assertEquals(activity.getString(R.string.youmi_common_no_network),
                ((NetErrorDialog) ShadowDialog.getLatestDialog()).tipsView.getText().toString());
    }
}
