/*
 * Tests the offer detail screen: header and step rows, the do-task button's states and countdown,
 * closing when a load fails, and what do-task does for web, experience and install steps. setUp
 * registers, initialises and stores a currency name, so labels read like "Earn 200Coins". open()
 * starts the screen the way a host does, through start(), builds it from the captured intent and
 * waits until the detail has loaded or the screen is finishing. Step progress is prepared by
 * calling the server's start and finish endpoints. Records that background executors write are
 * read from the DAOs only after those executors have been drained.
 */
package net.youmi.overseas.android.ui;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.AppOpener;
import app.prefs.PrefsHolder;
import app.report.AppRunTimeReporter;
import app.report.InstalledPackageReporter;
import app.ui.dialog.ToastDialog;
import dao.InstallTaskDao;
import dao.PackageIntentDao;
import dao.RunTimeDao;
import entity.InstallTaskRecord;
import entity.RunTimeRecord;
import intent.PackageIntentSaver;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class YoumiTaskDetailActivityTest {

    private OffersServerStub server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        registered();
        // The currency name follows the amount with no space, which is why the expected labels
        // read "Earn 200Coins".
        PrefsHolder.getInstance().preferences.edit().putString("youmi_currency_name", "Coins").apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<YoumiTaskDetailActivity> open(long oid) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YoumiTaskDetailActivity.start(host, oid);
        // start() launches for a result, so the intent is taken from the for-result queue and then
        // handed to a new controller.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<YoumiTaskDetailActivity> controller =
                Robolectric.buildActivity(YoumiTaskDetailActivity.class, intent).setup();
        YoumiTaskDetailActivity activity = controller.get();
        // Either outcome ends the wait, which lets the unknown-offer test check isFinishing
        // instead of hanging.
        await(() -> activity.taskDetail != null || activity.isFinishing());
        return controller;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        // A 480 by 3000 exact layout binds the header and every step row used in these tests.
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Header and step rows; the do-task button earns the total payout. */
    @Test
    public void showsHeaderStepsAndTheDoTaskButton() throws Exception {
        // Starting step 1011 on offer 101 marks its first step as ongoing, which the tag at
        // position 1 shows.
        call(server, "/v1/ads/steps/start?oid=101&step_id=1011");
        YoumiTaskDetailActivity activity = open(101).get();
        // Position 0 is the header, and steps follow from position 1, so position 2 is step 2.
        View header = row(activity.stepList, 0);
        assertEquals("Puzzle Quest", text(header, R.id.tv_task_name));
        assertEquals("200", text(header, R.id.tv_task_total_point));
        View step = row(activity.stepList, 2);
        assertEquals("2", text(step, R.id.tv_task_step_num));
        assertEquals("Install the game", text(step, R.id.tv_task_step_title));
        assertEquals("+180", text(step, R.id.tv_task_step_point));
        assertEquals("Install it from Google Play", text(step, R.id.tv_task_step_content));
        // Step 2 has no record yet, so its status tag is hidden, while step 1 shows "Ongoing".
        assertEquals(View.GONE, step.findViewById(R.id.tv_task_step_tag).getVisibility());
        assertEquals("Ongoing", text(row(activity.stepList, 1), R.id.tv_task_step_tag));
        assertEquals(View.VISIBLE, activity.doTaskButton.getVisibility());
        // The label carries the offer's total of 200, not the 180 that step 2 pays.
        assertEquals("Earn 200Coins", activity.doTaskButton.getText().toString());
    }

    /** Button states: hidden for a rewarded current step, counting down while the interval runs. */
    @Test
    public void doTaskButtonStates() throws Exception {
        // Finishing step 1041 makes offer 104's current step rewarded, and then no button is
        // shown.
        call(server, "/v1/ads/steps/finish?oid=104&step_id=1041");
        YoumiTaskDetailActivity rewarded = open(104).get();
        assertEquals(View.GONE, rewarded.doTaskButton.getVisibility());

        YoumiTaskDetailActivity waiting = open(103).get();
        await(() -> waiting.doTaskButton.getText().toString().startsWith("Available in"));
        assertFalse(waiting.doTaskButton.isEnabled());
        assertEquals(R.drawable.shape_gray_dd_rad_8, shadowOf(waiting.doTaskButton.getBackground()).getCreatedFromResId());
        // 3725 s is 1 h 2 min 5 s; a tick or two may pass before the read.
        assertTrue(waiting.doTaskButton.getText().toString(),
                waiting.doTaskButton.getText().toString().matches("Available in 01:02:0[0-5]"));
        // startCountdown(0) ends the wait at once. The enabled label then shows offer 103's payout
        // of 50 and the currency name.
        waiting.startCountdown(0);
        await(() -> waiting.doTaskButton.isEnabled());
        assertEquals("Earn 50Coins", waiting.doTaskButton.getText().toString());

        // Clearing the loaded step list and rendering again covers an offer with no steps.
        waiting.taskDetail.getTaskStepList().clear();
        waiting.showTaskDetail(waiting.taskDetail);
        assertEquals("no steps: nothing to do", View.GONE, waiting.doTaskButton.getVisibility());
    }

    /** An unknown offer closes the screen. */
    @Test
    public void loadErrorClosesTheScreen() throws Exception {
        // The server knows no offer 999, so the detail load fails and the screen finishes.
        assertTrue(open(999).get().isFinishing());
    }

    /** A web step is submitted, its link opens in the web page, back reports RESULT_OK. */
    @Test
    public void webStepSubmitsOpensTheLinkAndReloadsOnReturn() throws Exception {
        ActivityController<YoumiTaskDetailActivity> controller = open(104);
        YoumiTaskDetailActivity activity = controller.get();
        activity.doTaskButton.performClick();
        // hasChanged is set once the submit reply has been handled. Waiting on it ensures the
        // start request and the web intent below both exist.
        await(() -> activity.hasChanged);
        assertEquals("1041", server.last("/v1/ads/steps/start").get("step_id"));
        assertNotNull(server.last("/v1/ads/steps/start").get("sign"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoumiWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://offers.example/signup/104", web.getStringExtra("url"));
        assertEquals("Sign up", web.getStringExtra("title"));

        // A pause and resume triggers one more detail load, which now reports step 1 with record
        // status 1.
        int loads = server.requests.get("/v1/ads/detail").size();
        controller.pause().resume();
        await(() -> server.requests.get("/v1/ads/detail").size() == loads + 1
                && activity.taskDetail.getTaskStepList().get(0).getRecordStatus() == 1);
        // fl_back is the screen's back control, and because a step was submitted it sets RESULT_OK
        // for the caller.
        activity.findViewById(R.id.fl_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** An experience step without usage access asks for it, then opens its settings. */
    @Test
    public void experienceStepWithoutUsageAccessShowsTheTips() throws Exception {
        // Denying the usage-stats app-op blocks the experience step before anything is sent to the
        // server.
        usageAccess(AppOpsManager.MODE_ERRORED);
        YoumiTaskDetailActivity activity = open(102).get();
        activity.doTaskButton.performClick();
        assertNull("nothing submitted", server.last("/v1/ads/steps/start"));
        ToastDialog tips = (ToastDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.task_detail_request_permissions_tips), tips.tipsView.getText().toString());
        // Dismissing the tips dialog and idling the main looper lets the screen open the
        // usage-access settings for a result.
        tips.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** With usage access and the app installed, the app opens and its run-time target is saved. */
    @Test
    public void experienceStepOpensTheInstalledAppAndSavesItsTarget() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Registers com.example.runner with a launcher activity, so the screen can resolve and
        // start it.
        installLaunchable("com.example.runner");
        YoumiTaskDetailActivity activity = open(102).get();
        activity.doTaskButton.performClick();
        await(() -> server.last("/v1/ads/steps/start") != null && activity.hasChanged);
        // The run-time record is written on AppRunTimeReporter's executor, so that executor is
        // drained before the DAO is read.
        drain(AppRunTimeReporter.instance.executor);
        assertEquals("com.example.runner", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The record is keyed by user 10001 and the package, and ties them to report id 1021,
        // offer 102 and a target of 60000.
        RunTimeRecord record = new RunTimeDao().findRecord("10001", "com.example.runner");
        assertEquals(60000, record.targetTime);
        assertEquals("1021", record.reportId);
        assertEquals(102, record.taskId);
    }

    /** An experience app that is neither installed nor openable: toast, install task, saved intent. */
    @Test
    public void experienceStepForAMissingAppSavesTheIntent() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Without installLaunchable the package cannot be opened, so the screen shows a toast and
        // saves the install task, the intent and the run-time target instead.
        YoumiTaskDetailActivity activity = open(102).get();
        activity.doTaskButton.performClick();
        await(() -> activity.hasChanged);
        // Three executors write the install task, the saved intent and the run-time record, and
        // each is drained before its DAO is read.
        drain(InstalledPackageReporter.instance.executor);
        drain(PackageIntentSaver.INSTANCE.executor);
        drain(AppRunTimeReporter.instance.executor);
        assertEquals(activity.getString(R.string.task_detail_no_install_app),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString());
        assertNotNull(new InstallTaskDao().findTask("10001", "com.example.runner"));
        assertNotNull(new PackageIntentDao().getRecord("10001", "com.example.runner"));
        assertEquals(60000, new RunTimeDao().findRecord("10001", "com.example.runner").targetTime);
    }

    /** An install step opens nothing here (no Play Store) but saves the install task. */
    @Test
    public void installStepSavesTheInstallTask() throws Exception {
        // Finishing step 1011 moves offer 101's current step to 2, the install step.
        call(server, "/v1/ads/steps/finish?oid=101&step_id=1011");
        YoumiTaskDetailActivity activity = open(101).get();
        assertEquals(2, activity.currentStep);
        activity.doTaskButton.performClick();
        await(() -> activity.hasChanged);
        // The install task is written on InstalledPackageReporter's executor and is read only
        // after that executor is drained.
        drain(InstalledPackageReporter.instance.executor);
        InstallTaskRecord task = new InstallTaskDao().findTask("10001", "com.example.puzzle");
        // The saved task links com.example.puzzle to report id 1012, offer 101, step id 1012 and
        // step number 2.
        assertEquals("1012", task.reportId);
        assertEquals(101, task.taskId);
        assertEquals(1012, task.stepId);
        assertEquals(2, task.step);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, which is the permission the
     * experience-step tests switch on and off.
     */
    private static void usageAccess(int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    /**
     * Installs a bare package and then gives it a main activity with a MAIN/LAUNCHER intent
     * filter, so a launch intent for the package resolves.
     */
    public static void installLaunchable(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The ".Main" suffix only names a component inside the package; the intent filter is what
        // makes it the launch target.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
