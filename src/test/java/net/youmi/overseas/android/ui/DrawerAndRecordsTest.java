/*
 * Drives the offers-wall activity's drawer menu and its task-record screens under Robolectric
 * against the OffersServerStub. Setup starts the server, initialises the SDK and waits until the
 * activity has its offer list and its service URL, so every test begins on a loaded wall.
 * recordList opens the records screen through its drawer entry, moves the pager to a tab and waits
 * for that tab's list to be bound and queried. The tests then check the title, which fragment is
 * hidden, the intents launched, the record rows, and the record list's paging and error handling.
 */
package net.youmi.overseas.android.ui;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import net.youmi.overseas.android.ui.fragment.YoumiUserTaskRecordFragment;
import net.youmi.overseas.android.ui.fragment.YoumiUserTaskRecordListFragment;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndRecordsTest {

    private OffersServerStub server;
    private YoumiOffersWallActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        activity = Robolectric.buildActivity(YoumiOffersWallActivity.class).setup().get();
        // Both fields are filled after launch rather than in setup(); without this wait the drawer
        // test could click the service entry before a URL exists.
        await(() -> activity.adsListFragment != null && activity.serviceUrl != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Index 0 is the ongoing tab and index 1 the rewarded tab, going by the status each one sends.
     */
    private YoumiUserTaskRecordListFragment recordList(int index) throws Exception {
        activity.recordNavLayout.performClick();
        await(() -> activity.taskRecordFragment != null && activity.taskRecordFragment.viewPager != null);
        YoumiUserTaskRecordFragment records = activity.taskRecordFragment;
        records.viewPager.setCurrentItem(index);
        // Two child fragments means both pager pages exist, so the fragment that getItem(index)
        // returns and the cast to the list type refer to a live page.
        await(() -> records.getChildFragmentManager().getFragments().size() == 2);
        YoumiUserTaskRecordListFragment list = (YoumiUserTaskRecordListFragment)
                ((net.youmi.overseas.android.ui.adapter.VpAdapter) records.viewPager.getAdapter()).getItem(index);
        // The list is returned only after its adapter is set and at least one task-record request
        // has reached the server.
        await(() -> list.adapter != null && server.last("/v1/task_records") != null);
        return list;
    }

    /** Waits while drawing frames, which is what moves the drawer's slide. */
    private void awaitDrawn(BooleanSupplier condition) throws Exception {
        // The 480 by 800 bitmap only gives the decor view a surface to draw on; each poll draws
        // one frame and then tests the condition.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        await(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** The drawer opens and closes, the tabs swap fragments and title, the entries open the URLs. */
    @Test
    public void drawerSwitchesTabsAndOpensTheConfigUrls() throws Exception {
        // The menu icon opens the drawer from the start edge. awaitDrawn is used instead of await
        // because the slide advances only as frames are drawn.
        activity.findViewById(R.id.iv_nav_menu).performClick();
        awaitDrawn(() -> activity.drawerLayout.isDrawerOpen(Gravity.START));
        activity.recordNavLayout.performClick();
        await(() -> activity.taskRecordFragment != null && activity.taskRecordFragment.isAdded());
        // The records tab puts the stored user id, 10001 after register, into the title and hides
        // the offer list. The drawer then closes by itself, which the next wait checks.
        assertEquals("User ID: 10001", activity.titleView.getText().toString());
        assertTrue(activity.adsListFragment.isHidden());
        awaitDrawn(() -> !activity.drawerLayout.isDrawerOpen(Gravity.START));

        // Going back to the task entry hides the records fragment instead of removing it, and
        // restores the config title.
        activity.taskNavLayout.performClick();
        await(() -> activity.taskRecordFragment.isHidden());
        assertEquals("Earn Coins", activity.titleView.getText().toString());

        // The service and agreement entries start ACTION_VIEW intents on the config URLs.
        // getNextStartedActivity takes each intent off the queue, so the second read returns the
        // agreement intent.
        activity.serviceNavLayout.performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals("https://support.offers.example/help", service.getDataString());
        activity.agreementNavLayout.performClick();
        assertEquals("https://support.offers.example/agreement", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The ongoing tab lists the started steps; a tap opens the record's detail, whose RESULT_OK reloads the list. */
    @Test
    public void ongoingRecordsListAndOpenTheirDetail() throws Exception {
        // Starting first steps on offers 101 and 104 gives the ongoing tab exactly two records.
        call(server, "/v1/ads/steps/start?oid=101&step_id=1011");
        call(server, "/v1/ads/steps/start?oid=104&step_id=1041");
        YoumiUserTaskRecordListFragment ongoing = recordList(0);
        await(() -> ongoing.records.size() == 2);
        // At least one of the record queries sent so far asked for status 1, the ongoing tab's
        // status.
        assertTrue(server.requests.get("/v1/task_records").stream().anyMatch(query -> "1".equals(query.get("status"))));
        assertEquals(View.GONE, ongoing.emptyView.getVisibility());

        RecyclerView list = ongoing.recordList;
        // Measuring and laying out the RecyclerView by hand makes it bind rows; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Position 1 holds the second started offer, 104, which the oid extra below confirms.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("News Reader", ((TextView) row.findViewById(R.id.tv_record_name)).getText().toString());
        assertEquals("+40", ((TextView) row.findViewById(R.id.tv_record_point)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(104L, detail.getLongExtra("oid", 0));

        // The request count is taken before RESULT_OK is delivered, so the wait proves that the
        // result itself triggered a new record query.
        int calls = server.requests.get("/v1/task_records").size();
        shadowOf(activity).receiveResult(detail, android.app.Activity.RESULT_OK, null);
        await(() -> server.requests.get("/v1/task_records").size() > calls);
    }

    /** The rewarded tab asks for status 2 and shows its empty text. */
    @Test
    public void rewardedTabShowsItsEmptyText() throws Exception {
        YoumiUserTaskRecordListFragment rewarded = recordList(1);
        // Both conditions are polled together because the empty view only becomes visible after
        // the status-2 reply has been handled.
        await(() -> "2".equals(server.last("/v1/task_records").get("status")) && rewarded.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.youmi_rewarded_empty_txt), rewarded.emptyView.getText().toString());
        assertTrue(activity.taskRecordFragment.tabRewarded.isSelected());
    }

    /** Record paging rules: page 1 replaces, later pages append, load-more only after 20; the errors. */
    @Test
    public void recordPagingAndErrorRules() throws Exception {
        YoumiUserTaskRecordListFragment list = recordList(0);
        await(() -> list.emptyView.getVisibility() == View.VISIBLE);
        // Twenty references to one entity make a full page; only the count matters to the paging
        // rule.
        List<TaskRecordEntity> full = new ArrayList<>(Collections.nCopies(20, new TaskRecordEntity()));
        list.showTaskRecordListSuccess(full);
        assertTrue(loadMoreEnabled(list.refreshLayout));
        // Setting page by hand imitates a load-more reply. On page 2 one row is appended, giving
        // 21, and a page shorter than 20 turns load-more off.
        list.page = 2;
        list.showTaskRecordListSuccess(Collections.singletonList(new TaskRecordEntity()));
        assertEquals(21, list.records.size());
        assertFalse(loadMoreEnabled(list.refreshLayout));
        list.page = 3;
        // An error on page 3 keeps all 21 rows and moves page back by one, from 3 to 2.
        list.showTaskRecordListError(-1);
        assertEquals("a later page's error keeps the rows", 21, list.records.size());
        assertEquals("and asks for that page again", 2, list.page);
        list.page = 1;
        // On page 1 a success replaces the 21 rows with 20, and an error on page 1, here -5006,
        // clears them and shows the empty view.
        list.showTaskRecordListSuccess(full);
        assertEquals(20, list.records.size());
        list.showTaskRecordListError(-5006);
        assertEquals(0, list.records.size());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }
}
