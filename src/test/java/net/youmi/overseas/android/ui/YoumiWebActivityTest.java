/*
 * Opens YoumiWebActivity through Robolectric with a url and title extra, then drives its WebView
 * by calling the clients that the activity registered on Robolectric's shadow. It checks the
 * progress bar against progress callbacks, that a market: link goes to an outside activity while
 * an https link stays in the page, and that back presses walk the WebView history before the
 * activity finishes. setUp starts an offers server and initialises the SDK before each test, and
 * tearDown stops that server.
 */
package net.youmi.overseas.android.ui;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.utils.BrowserUtils;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class YoumiWebActivityTest {

    private OffersServerStub server;

    @Before
    public void setUp() throws Exception {
        // The reference is kept so that tearDown can stop this same server.
        server = startServer();
        initSdk();
    }

    @After
    public void tearDown() {
        // stop(0) closes the stub's HTTP server at once, so the next test's setUp does not find
        // this one still running.
        server.stop();
    }

    /** Page and title shown, progress followed, back steps through history, store links handed on. */
    @Test
    public void loadsThePageFollowsProgressAndHandsOnStoreLinks() throws Exception {
        Intent intent = new Intent(app(), YoumiWebActivity.class)
                .putExtra("url", "https://offers.example/landing/101").putExtra("title", "Visit the page");
        // setup() runs the activity through create, start and resume, so the page load and view
        // binding have happened before the asserts.
        YoumiWebActivity activity = Robolectric.buildActivity(YoumiWebActivity.class, intent).setup().get();
        // The shadow records the url given to loadUrl without fetching it.
        assertEquals("https://offers.example/landing/101", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Visit the page", activity.titleView.getText().toString());

        // The shadow does not simulate loading, so progress is fed by calling the registered
        // WebChromeClient directly: 40 must show the bar at 40, and 100 must hide it.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Robolectric's package manager starts with no apps, so a store activity with a
        // VIEW/DEFAULT filter on the market scheme is registered, which lets a market: intent
        // resolve.
        ComponentName store = new ComponentName(BrowserUtils.GOOGLE_PLAY_PACKAGE, "Store");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, filter);
        // True means the client handled the link itself, and the intent it started must carry the
        // market url unchanged.
        assertTrue(shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example.puzzle"));
        assertEquals("market://details?id=com.example.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse("web links stay in the page", shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "https://offers.example/next"));

        // History is pushed by hand so that there are entries to go back through: the first back
        // press moves to the landing page and must not finish the activity, and the second, with
        // nothing left to go back to, must finish it.
        shadowOf(activity.webView).pushEntryToHistory("https://offers.example/landing/101");
        shadowOf(activity.webView).pushEntryToHistory("https://offers.example/next");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
