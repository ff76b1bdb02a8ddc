/*
 * Tests InstalledPackageReporter: full reports, the need for a token and user id, and the add and
 * remove receivers registered by Bootstrap. setUp installs com.one and com.two after init. uploads
 * counts /v1/p requests, and stored reads the package JSON kept for user 10001. Uploads finish
 * asynchronously, so the tests wait on both the executor and the reporter's disposable before
 * reading the store.
 */
package app.report;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bootstrap.Bootstrap;
import dao.InstallTaskDao;
import dao.InstalledPackageDao;
import intent.PackageIntentSaver;
import net.youmi.overseas.android.ui.YoumiTaskDetailActivityTest;
import server.OffersServerStub;

@RunWith(RobolectricTestRunner.class)
public class InstalledPackageReportingTest {

    private OffersServerStub server;
    private final InstalledPackageReporter reporter = InstalledPackageReporter.instance;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initSdk();
        registered();
        YoumiTaskDetailActivityTest.installLaunchable("com.one");
        YoumiTaskDetailActivityTest.installLaunchable("com.two");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int uploads() {
        // Zero until the server has seen any /v1/p request, because the map has no key for that
        // path before then.
        return server.requests.containsKey("/v1/p") ? server.requests.get("/v1/p").size() : 0;
    }

    private String stored() {
        return new InstalledPackageDao().getPackagesJson("10001");
    }

    /** Runs a task on the reporter's thread and waits for its upload and the save after it. */
    private void report(Runnable task, int uploadsAfter) throws Exception {
        reporter.executor.execute(task);
        drain(reporter.executor);
        // A second drain follows because the save comes after the answer, which can arrive after
        // the first drain has returned.
        await(() -> uploads() == uploadsAfter && reporter.disposable.isDisposed());
        drain(reporter.executor);
    }

    /** All unreported packages are uploaded and stored; stored ones go again only with a click id. */
    @Test
    public void reportAllUploadsWhatIsNotStored() throws Exception {
        report(new ReportAllPackagesTask(reporter), 1);
        assertTrue(server.last("/v1/p").get("xpkgs").contains("com.one"));
        assertTrue(stored(), stored().contains("com.one") && stored().contains("com.two"));

        // Both packages are stored already, so the count stays at 1 and report waits only for the
        // earlier upload.
        report(new ReportAllPackagesTask(reporter), 1);
        assertEquals("nothing new: no upload", 1, uploads());

        // An install task with a click id sends the stored com.two again, making the count 2, and
        // the task is removed.
        reporter.saveInstallTask("10001", "com.two", "click-2", 5, 0, 51, 1);
        report(new ReportAllPackagesTask(reporter), 2);
        assertNull("stored after upload: the task is done", new InstallTaskDao().findTask("10001", "com.two"));
        assertFalse("click ids are not stored", stored().contains("click-2"));
    }

    /** No token or no user: nothing is uploaded. */
    @Test
    public void reportAllNeedsTokenAndUser() throws Exception {
        // First pass without a token, second pass with a token but without a user id.
        app.prefs.PrefsHolder.getInstance().preferences.edit().putString("youmi_token", "").apply();
        reporter.executor.execute(new ReportAllPackagesTask(reporter));
        drain(reporter.executor);
        app.prefs.PrefsHolder.getInstance().preferences.edit().putString("youmi_token", "t").putString("youmi_user_id", "").apply();
        reporter.executor.execute(new ReportAllPackagesTask(reporter));
        drain(reporter.executor);
        // No event marks that an upload did not happen, so the test sleeps and runs the looper
        // before counting.
        Thread.sleep(200);
        await(() -> true);
        assertEquals(0, uploads());
    }

    /** Through the receivers: an install completes its step and is uploaded; a removal unstores it. */
    @Test
    public void addedAndRemovedPackagesThroughTheReceivers() throws Exception {
        Bootstrap.registerReceivers(app());
        // Step 1012 of offer 101; after the broadcast the finish-step request is expected to carry
        // both ids, alongside one upload.
        reporter.saveInstallTask("10001", "com.new", "click-9", 101, 0, 1012, 2);
        drain(reporter.executor);
        YoumiTaskDetailActivityTest.installLaunchable("com.new");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new")));
        await(() -> server.last("/v1/ads/steps/finish") != null && uploads() == 1 && reporter.disposable.isDisposed());
        assertEquals("1012", server.last("/v1/ads/steps/finish").get("step_id"));
        assertEquals("101", server.last("/v1/ads/steps/finish").get("oid"));
        drain(reporter.executor);
        assertTrue(stored(), stored().contains("com.new"));
        assertNull(new InstallTaskDao().findTask("10001", "com.new"));

        // A fresh task saved before the removal is expected to be cleared together with the stored
        // entry.
        reporter.saveInstallTask("10001", "com.new", "click-10", 101, 0, 1012, 2);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.new")));
        await(() -> true);
        drain(reporter.executor);
        drain(PackageIntentSaver.INSTANCE.executor);
        assertFalse(stored(), stored().contains("com.new"));
        assertNull(new InstallTaskDao().findTask("10001", "com.new"));
    }

    /** A new package whose name is part of a stored one is still uploaded and stored. */
    @Test
    public void packageNamedLikePartOfAStoredOneIsUploaded() throws Exception {
        report(new ReportAllPackagesTask(reporter), 1);
        Bootstrap.registerReceivers(app());
        // com.on is a prefix of the stored com.one, so the wait checks for the quoted name, which
        // com.one alone cannot satisfy.
        reporter.saveInstallTask("10001", "com.on", "click-3", 101, 0, 1012, 2);
        YoumiTaskDetailActivityTest.installLaunchable("com.on");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.on")));
        drain(reporter.executor);
        await(() -> stored().contains("\"com.on\""));
        assertEquals(2, uploads());
    }

    /** Two packages installed together: both uploads answered, both stored, both tasks done. */
    @Test
    public void twoPackagesAddedTogetherAreBothStored() throws Exception {
        Bootstrap.registerReceivers(app());
        reporter.saveInstallTask("10001", "com.new", "click-1", 101, 0, 1012, 2);
        reporter.saveInstallTask("10001", "com.more", "click-2", 103, 0, 1032, 2);
        YoumiTaskDetailActivityTest.installLaunchable("com.new");
        YoumiTaskDetailActivityTest.installLaunchable("com.more");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new")));
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.more")));
        // Two broadcasts, so the executor is drained twice before waiting for both names in the
        // store.
        drain(reporter.executor);
        drain(reporter.executor);
        await(() -> stored() != null && stored().contains("com.new") && stored().contains("com.more"));
        assertEquals(2, uploads());
        drain(reporter.executor);
        assertNull(new InstallTaskDao().findTask("10001", "com.new"));
        assertNull(new InstallTaskDao().findTask("10001", "com.more"));
    }
}
