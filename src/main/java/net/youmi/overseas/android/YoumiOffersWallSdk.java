/*
 * Saves the host app's Application and identifiers, starts the background service, and opens the
 * offers-wall screen. init has to run first, because startOffersWall only logs and returns while
 * mApp is null. init stores the app id, starts the bootstrap background service, and hands the
 * advertising-ID lookup to a single worker thread. That thread saves the ID and then sends an
 * active-user report, but only if a token is already saved. mDisposable holds the single report
 * subscription that is in flight.
 */
package net.youmi.overseas.android;

import app.bootstrap.Bootstrap;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiClient;

import app.prefs.PrefsHolder;
import app.prefs.SignUtils;

import app.service.AdIdProvider;

import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;

public class YoumiOffersWallSdk {
    /**
     * With one thread, ad ID lookups run in order and off the caller's thread.
     */
    private static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    private static Application mApp;

    private static Disposable mDisposable;

    public static void init(Application context, String youmiAppId) throws Exception {
        // Only the first non-null Application is kept, and later calls never replace it. If both
        // the stored and the passed value are null, init logs and returns.
        if (mApp == null) {
            mApp = context;
        }
        if (mApp == null) {
            Log.i("offersWall", "------YoumiOffersWallSdk init fail-------");
            return;
        }
        // Any exception is printed and not rethrown, so the steps after a failing one are skipped.
        try {
            YoumiOffersWallSdk.initBuglySdk();
            // apply writes to disk asynchronously, so the value can be read right away but may not
            // be on disk yet.
            SharedPreferences.Editor editor = PrefsHolder.getInstance().preferences.edit();
            editor.putString("youmi_aid", youmiAppId);
            editor.apply();
            //获取 google ad id
            YoumiOffersWallSdk.getGoogleAdId();
            //启动后台任务
            Bootstrap.startBackgroundService(mApp, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void initBuglySdk() {
    }

    public static void startOffersWall(Context context, String thirdUid) {
        if (mApp == null) {
            Log.i("offersWall", "------YoumiOffersWallSdk init fail-------");
            return;
        }
        // Each call overwrites the stored uid before the activity starts.
        SharedPreferences.Editor editor = PrefsHolder.getInstance().preferences.edit();
        editor.putString("youmi_third_uid", thirdUid);
        editor.apply();
        Intent intent = new Intent(context, YoumiOffersWallActivity.class);
        context.startActivity(intent);
    }


    private static void getGoogleAdId() {
        // If the lookup fails, the exception is logged and no report is sent for this init.
        SINGLE_EXECUTOR.execute(() -> {
            try {
                String adId = AdIdProvider.getAdId(mApp);
                SharedPreferences.Editor editor = PrefsHolder.getInstance().preferences.edit();
                editor.putString("youmi_gaid", adId);
                editor.apply();
                YoumiOffersWallSdk.postAppDau();
            } catch (Exception e) {
                Log.e("offersWall", "Get google ad id exception.", e);
            }
        });
    }

    /**
     * Sends nothing when youmi_token is missing or empty, since the default is "". A request still
     * pending is disposed first, so at most one subscription is held.
     */
    private static void postAppDau() {
        String youmiToken = PrefsHolder.getInstance().preferences.getString("youmi_token", "");
        if (!TextUtils.isEmpty(youmiToken)) {
            if (mDisposable != null) {
                mDisposable.dispose();
                mDisposable = null;
            }
            // The request runs on the io scheduler and its result is delivered on the main thread.
            // After success the field is cleared; after an error it stays set until the next call
            // disposes it.
            mDisposable = ApiClient.getService()
                    .postAppDau(SignUtils.signParams(null))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                mDisposable.dispose();
                                mDisposable = null;
                            },
                            throwable -> throwable.printStackTrace()
                    );
        }
    }

    /**
     * Returns null until init has received a non-null Application.
     */
    public static Application getInstance() {
        return mApp;
    }

}
