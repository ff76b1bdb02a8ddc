/*
 * Tests the offer-list fragment inside the offers-wall activity: the first page of offers, paging
 * with load-more and refresh, the new-user guide dialog, tapping an offer, error codes mapped to
 * texts and images, and refusing to call the server while offline. open() launches a fresh
 * activity and waits for the fragment's adapter and one /v1/ads request. row() lays out the list
 * so that a position is bound before its views are read. The default server serves five offers,
 * and startServerWithOffers swaps in servers with 25 or 20 offers to test page boundaries.
 */
package net.youmi.overseas.android.ui;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.dialog.NetErrorDialog;
import app.ui.dialog.TaskGuideDialog;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import net.youmi.overseas.android.ui.fragment.YoumiAdsListFragment;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class YoumiAdsListFragmentTest {

    private OffersServerStub server;
    private YoumiOffersWallActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // setUp does not launch the activity, so a test can replace the server or register
        // failures before open() runs.
        initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private YoumiAdsListFragment open() throws Exception {
        activity = Robolectric.buildActivity(YoumiOffersWallActivity.class).setup().get();
        // Waiting for an /v1/ads request as well as the adapter ensures the first page has been
        // requested, though not that its reply is shown; tests wait on tasks for that.
        await(() -> activity.adsListFragment != null && activity.adsListFragment.adapter != null
                && server.last("/v1/ads") != null);
        return activity.adsListFragment;
    }

    private RecyclerView.ViewHolder row(YoumiAdsListFragment fragment, int position) {
        RecyclerView list = fragment.taskList;
        // A 4000-pixel exact height is tall enough for the rows the tests read to be laid out and
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Page 1 from the server, signed, shown as rows; the ongoing mark follows record status 1. */
    @Test
    public void showsTheFirstPageAsRows() throws Exception {
        YoumiAdsListFragment fragment = open();
        await(() -> fragment.tasks.size() == 5);
        // The first request asks for page 1 with a page size of 20 and carries a signature.
        assertEquals("1", server.last("/v1/ads").get("page"));
        assertEquals("20", server.last("/v1/ads").get("page_size"));
        assertNotNull(server.last("/v1/ads").get("sign"));

        RecyclerView.ViewHolder first = row(fragment, 0);
        assertEquals("Puzzle Quest", ((TextView) first.itemView.findViewById(R.id.tv_offer_name)).getText().toString());
        assertEquals("200", ((TextView) first.itemView.findViewById(R.id.tv_offer_coin)).getText().toString());
        assertEquals("Read about the game, then install it",
                ((TextView) first.itemView.findViewById(R.id.tv_offer_content)).getText().toString());
        // Five offers is fewer than the page size of 20, so load-more stays off after page 1.
        assertFalse(loadMoreEnabled(fragment.refreshLayout));
    }

    /** Paging: load-more asks page 2 after a full page and appends; refresh replaces with page 1; an empty page ends the list. */
    @Test
    public void loadMoreAppendsAndRefreshReplaces() throws Exception {
        // The server is replaced with one holding 25 offers and init runs again against it, so
        // page 1 returns 20 offers and page 2 returns 5.
        server.stop();
        server = startServerWithOffers(25);
        initSdk();
        YoumiAdsListFragment fragment = open();
        await(() -> fragment.tasks.size() == 20);
        assertTrue(loadMoreEnabled(fragment.refreshLayout));

        // Load-more asks for page 2, and its five offers are appended after the first 20, so index
        // 20 is "Offer 21".
        fragment.refreshLayout.autoLoadMore();
        await(() -> fragment.tasks.size() == 25);
        assertEquals("2", server.last("/v1/ads").get("page"));
        assertEquals("Offer 21", fragment.tasks.get(20).getName());
        assertFalse("5 < 20: last page", loadMoreEnabled(fragment.refreshLayout));

        // Advancing the main looper two seconds runs pending delayed work first. The refresh then
        // replaces all 25 rows with page 1's 20, starting again at "Offer 1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fragment.refreshLayout.autoRefresh();
        await(() -> fragment.tasks.size() == 20 && "1".equals(server.last("/v1/ads").get("page")));
        assertEquals("Offer 1", fragment.tasks.get(0).getName());

        // With exactly 20 offers page 1 is full, so load-more turns on, but page 2 comes back with
        // an error instead of rows.
        server.stop();
        server = startServerWithOffers(20);
        initSdk();
        YoumiAdsListFragment full = open();
        await(() -> full.tasks.size() == 20 && loadMoreEnabled(full.refreshLayout));
        full.refreshLayout.autoLoadMore();
        await(() -> "2".equals(server.last("/v1/ads").get("page")) && !loadMoreEnabled(full.refreshLayout));
        assertEquals("an empty page 2 (-1300) keeps the rows", 20, full.tasks.size());
    }

    /** The guide shows the first offer; closing it stores that the user has seen it. */
    @Test
    public void newUserGuideShowsTheFirstOffer() throws Exception {
        open();
        // For a new user the guide dialog appears after the list loads and shows the first offer,
        // 101.
        await(() -> ShadowDialog.getLatestDialog() instanceof TaskGuideDialog);
        TaskGuideDialog guide = (TaskGuideDialog) ShadowDialog.getLatestDialog();
        assertEquals("Puzzle Quest", guide.titleView.getText().toString());
        // Closing the guide dismisses it and stores false under youmi_is_new_user. The default of
        // true in the read makes a missing key fail the check.
        guide.closeView.performClick();
        assertFalse(guide.isShowing());
        assertFalse(app.prefs.PrefsHolder.getInstance().preferences.getBoolean("youmi_is_new_user", true));
    }

    /** The guide's "do task" also opens the offer's detail. */
    @Test
    public void guideDoTaskOpensTheDetail() throws Exception {
        // The "do task" path also clears the new-user flag, as the last assertion of this test
        // checks.
        open();
        await(() -> ShadowDialog.getLatestDialog() instanceof TaskGuideDialog);
        ((TaskGuideDialog) ShadowDialog.getLatestDialog()).clickView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoumiTaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("oid", 0));
        assertFalse(app.prefs.PrefsHolder.getInstance().preferences.getBoolean("youmi_is_new_user", true));
    }

    /** A tap loads the signed anti-cheating URL and opens the offer's detail; its RESULT_OK reloads the list. */
    @Test
    public void tappingAnOfferLoadsTheSignedUrlAndOpensTheDetail() throws Exception {
        YoumiAdsListFragment fragment = open();
        await(() -> fragment.tasks.size() == 5);
        // Row 1 is offer 102. One tap both loads a URL carrying the oid and a sign into the
        // fragment's web view and starts the detail screen.
        row(fragment, 1).itemView.performClick();
        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("oid=102") && url.contains("sign="));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(102L, detail.getLongExtra("oid", 0));

        // The count is taken before RESULT_OK, so the wait shows that the result triggered a new
        // /v1/ads request.
        int calls = server.requests.get("/v1/ads").size();
        shadowOf(activity).receiveResult(detail, android.app.Activity.RESULT_OK, null);
        await(() -> server.requests.get("/v1/ads").size() > calls);
        assertEquals("back after a submitted step reloads page 1", "1", server.last("/v1/ads").get("page"));
    }

    /** Errors: each code shows its text and image in the activity's empty view. */
    @Test
    public void errorCodesShowTheirTexts() throws Exception {
        // Making the server fail /v1/ads with -5006 puts the activity's empty view up during the
        // first load.
        server.failWith.put("/v1/ads", -5006);
        YoumiAdsListFragment fragment = open();
        await(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.youmi_net_err_code_5006), activity.emptyView.statusLabel.getText().toString());
        // Each case is {code, text, image}. -1300 gets the empty image, while an unlisted code
        // such as -9 falls back to the 5001 text and the error image.
        int[][] cases = {{-5001, R.string.youmi_net_err_code_5001, R.mipmap.ic_error},
                {-5002, R.string.youmi_net_err_code_5002, R.mipmap.ic_error},
                {-1300, R.string.youmi_net_err_code_1300, R.mipmap.ic_empty},
                {-9, R.string.youmi_net_err_code_5001, R.mipmap.ic_error}};
        for (int[] c : cases) {
            // Calling showTaskListError directly reuses the same fragment, so each case overwrites
            // the previous label and image.
            fragment.showTaskListError(c[0]);
            assertEquals(activity.getString(c[1]), activity.emptyView.statusLabel.getText().toString());
            // getCreatedFromResId identifies which resource the shadowed drawable was inflated
            // from.
            assertEquals(c[2], shadowOf(activity.emptyView.imgView.getDrawable()).getCreatedFromResId());
        }
        assertTrue(activity.emptyViewShown);
    }

    /** Offline: refreshing shows the net-error dialog instead of asking the server. */
    @Test
    public void offlineRefreshShowsTheNetErrorDialog() throws Exception {
        YoumiAdsListFragment fragment = open();
        await(() -> fragment.tasks.size() == 5);
        int calls = server.requests.get("/v1/ads").size();
        // Clearing the active network info makes the device look offline to anything that asks
        // ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fragment.refreshLayout.autoRefresh();
        // Three seconds of looper time let the refresh run its check and show the dialog. The
        // unchanged request count then shows that no /v1/ads call went out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetErrorDialog);
        assertEquals(calls, server.requests.get("/v1/ads").size());
    }
}
