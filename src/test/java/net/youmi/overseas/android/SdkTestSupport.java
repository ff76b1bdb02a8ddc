package net.youmi.overseas.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import app.bootstrap.Bootstrap;
import app.prefs.PrefsHolder;
import app.service.AdIdProvider;
import db.DatabaseHelper;
import monitor.RunTimeMonitor;
import server.AdIdServiceStub;
import server.OffersServerStub;

/**
 * Test helper: a fresh stand-in server and fresh SDK singletons for each test, since Robolectric
 * keeps static fields between the tests of one run.
 */
public final class SdkTestSupport {

    public static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private SdkTestSupport() {
    }

    public static OffersServerStub startServer() throws Exception {
        return startServer(OffersServerStub.fromDataFile());
    }

    /** The stand-in's data file with its one offer copied to count offers, for paging. */
    public static OffersServerStub startServerWithOffers(int count) throws Exception {
        JsonObject data = new Gson().fromJson(new FileReader(OffersServerStub.DATA_FILE), JsonObject.class);
        JsonArray ads = new JsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject ad = data.getAsJsonArray("ads").get(3).getAsJsonObject().deepCopy();
            ad.addProperty("id", i);
            ad.addProperty("name", "Offer " + i);
            ads.add(ad);
        }
        data.add("ads", ads);
        return startServer(new OffersServerStub(data));
    }

    private static OffersServerStub startServer(OffersServerStub server) throws Exception {
        RunTimeMonitor.instance.stop();
        for (Object[] field : new Object[][]{{YoumiOffersWallSdk.class, "mApp"}, {PrefsHolder.class, "instance"},
                {DatabaseHelper.class, "instance"}, {ApiClient.class, "service"}}) {
            setStatic((Class<?>) field[0], (String) field[1], null);
        }
        setStatic(Bootstrap.class, "receiversRegistered", false);
        // A device answers the android id through Settings.System too; Robolectric's settings start empty.
        Settings.System.putString(app().getContentResolver(), Settings.System.ANDROID_ID, "device-1");
        System.setProperty("youmi.api.host", server.url());
        Intent adIdService = new Intent(AdIdProvider.SERVICE_ACTION).setPackage(AdIdProvider.SERVICE_PACKAGE);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(adIdService,
                new ComponentName(AdIdProvider.SERVICE_PACKAGE, "AdIdService"), new AdIdServiceStub(AD_ID));
        return server;
    }

    /** Runs init as a host app does and waits until the ad id is stored. */
    public static void initSdk() throws Exception {
        YoumiOffersWallSdk.init(app(), "aid-1");
        await(() -> !prefs("youmi_gaid").isEmpty());
    }

    /** Stores what a successful register stores, so that screens can start without it. */
    public static void registered() {
        PrefsHolder.getInstance().preferences.edit().putString("youmi_token", "token-1")
                .putString("youmi_user_id", "10001").putString("youmi_app_id", "aid-1").apply();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String prefs(String key) {
        return PrefsHolder.getInstance().preferences.getString(key, "");
    }

    /** Runs the main looper (its clock too, for animations) until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the work queued so far on the executor has run. */
    public static void drain(java.util.concurrent.ExecutorService executor) throws Exception {
        executor.submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the stand-in server directly, as another device or a finished step would. */
    public static void call(OffersServerStub server, String pathAndQuery) throws Exception {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(server.url() + pathAndQuery).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Whether the list asks for more when pulled up (the layout keeps it in a protected field). */
    public static boolean loadMoreEnabled(SmartRefreshLayout layout) {
        try {
            Field field = SmartRefreshLayout.class.getDeclaredField("mEnableLoadMore");
            field.setAccessible(true);
            return field.getBoolean(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
