/*
 * Opens store pages, app links and installed apps for offers-wall tasks, and queues install and
 * run-time tasks for later reporting. openStore and openOffer first check the URL prefix and
 * derive a package name with parsePackageName. They then try one way of opening after another, and
 * each attempt is wrapped so that an exception only logs and leaves the result false. openOffer
 * also reads the user id from PrefsHolder's preferences. It hands install tasks to
 * InstalledPackageReporter and run-time records to AppRunTimeReporter and PackageIntentSaver.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.report.AppRunTimeReporter;
import app.report.InstalledPackageReporter;
import intent.PackageIntentSaver;
import dao.InstallTaskDao;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import net.youmi.overseas.android.utils.BrowserUtils;

public class AppOpener {
    /**
     * Returns true only when one of the attempted launches reports success; a URL outside the four
     * accepted prefixes returns false before any attempt.
     */
    public static boolean openStore(Context context, String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        if (!targetUrl.startsWith("market://details?") && !targetUrl.startsWith("https://play.google.com/store/apps/details?") &&
                !targetUrl.startsWith("android-app://") && !targetUrl.startsWith("intent://")) {
            return false;
        }
        String packageName = parsePackageName(targetUrl);
        boolean openSucceed = false;
        Log.i("sampleOffersWall", "Target pkg: " + packageName + ", target url: " + targetUrl);
        // Intent-style URLs go through three steps in order: open the URL itself, then launch the
        // parsed package if it is installed, then open a Play Store page built from the package
        // when it is not installed.
        if (targetUrl.startsWith("android-app://") || targetUrl.startsWith("intent://")) {
            try {
                openSucceed = BrowserUtils.openIntentUrl(context, targetUrl);
            } catch (Exception e) {
                Log.e("sampleOffersWall", "Open app by intent fail: " + targetUrl, e);
            }

            if (!openSucceed && !TextUtils.isEmpty(packageName) && BrowserUtils.isInstalled(context, packageName)) {
                try {
                    openSucceed = BrowserUtils.launchApp(context, packageName);
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Open app by package: " + targetUrl, e);
                }
            }

            // The not-installed check keeps the store fallback from opening for an app that is
            // installed but failed to launch.
            if (!openSucceed && !TextUtils.isEmpty(packageName) && !BrowserUtils.isInstalled(context, packageName)) {
                String googlePlayUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                try {
                    openSucceed = BrowserUtils.openGooglePlay(context, googlePlayUrl);
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Open app by custom google play fail: " + googlePlayUrl, e);
                }
            }
        } else if (targetUrl.startsWith("market://details?")) {
            try {
                // resolveActivity returning null means no Play activity can handle the URL.
                // openSucceed then stays false instead of startActivity throwing
                // ActivityNotFoundException.
                if (context != null && !TextUtils.isEmpty(BrowserUtils.GOOGLE_PLAY_PACKAGE) && !TextUtils.isEmpty(targetUrl) && targetUrl.startsWith("market://details?")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    intent.setPackage(BrowserUtils.GOOGLE_PLAY_PACKAGE);
                    // NEW_TASK lets a context that is not an Activity start the store activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        openSucceed = true;
                    }
                }
            } catch (Exception e) {
                Log.e("sampleOffersWall", "Open app by market fail: " + targetUrl, e);
            }
        } else if (targetUrl.startsWith("https://play.google.com/store/apps/details?")) {
            try {
                openSucceed = BrowserUtils.openGooglePlay(context, targetUrl);
            } catch (Exception e) {
                Log.e("sampleOffersWall", "Open app by google play fail: " + targetUrl, e);
            }
        }

        return openSucceed;
    }

    /**
     * Only the install (2) and experience (3) payout types do anything as mode; any other mode
     * returns false. When the open fails, context must be a YoumiBaseActivity, because it is cast to
     * show a toast.
     */
    public static boolean openOffer(Context context, String targetUrl, String reportId, long oid, long adId, long stepId, int step, int mode, int duration, String packageName) {
        // Only http, https and android-app URLs pass. packageName is the offer's app and targetPkg
        // is parsed from the URL; the two can differ, and each is used in different places below.
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        if (!targetUrl.startsWith("https://") && !targetUrl.startsWith("http://") && !targetUrl.startsWith("android-app://")) {
            return false;
        }
        String targetPkg = parsePackageName(targetUrl);
        boolean openSucceed = false;
        Log.i("sampleOffersWall", "Target pkg: " + packageName + ", target url: " + targetUrl + ", url pkg:" + targetPkg);
        // In install mode the link is tried first, with a fallback to launching targetPkg. For web
        // URLs only Play detail pages are opened, so any other http(s) URL leaves openSucceed
        // false and shows no toast.
        if (mode == TaskDetailEntity.TaskStep.TYPE_APP_INSTALL) {
            if (targetUrl.startsWith("android-app://")) {
                try {
                    openSucceed = BrowserUtils.openIntentUrl(context, targetUrl);
                    if (!openSucceed && !TextUtils.isEmpty(targetPkg) && BrowserUtils.isInstalled(context, targetPkg)) {
                        openSucceed = BrowserUtils.launchApp(context, targetPkg);
                    }
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Open app by intent fail: " + targetUrl, e);
                }

                if (!openSucceed) {
                    ((YoumiBaseActivity) context).showToast(R.string.task_detail_no_install_app);
                }
            } else if (targetUrl.startsWith("https://") || targetUrl.startsWith("http://")) {
                if (targetUrl.startsWith("https://play.google.com/store/apps/details?")) {
                    try {
                        openSucceed = BrowserUtils.openGooglePlay(context, targetUrl);
                    } catch (Exception e) {
                        Log.e("sampleOffersWall", "Open app by google play fail: " + targetUrl, e);
                    }
                }
            }

            // Whether or not the open worked, an offer app not yet installed is saved as an
            // install task. It is skipped if InstallTaskDao already holds one for this user and
            // package, so repeated taps add no duplicates. A missing user id reads as an empty
            // string.
            if (!TextUtils.isEmpty(packageName)) {
                if (!BrowserUtils.isInstalled(context, packageName)) {
                    String userId = PrefsHolder.getInstance().preferences.getString("youmi_user_id", "");
                    InstallTaskDao dao = new InstallTaskDao();
                    if (dao.findTask(userId, packageName) == null) {
                        InstalledPackageReporter.instance.saveInstallTask(userId, packageName, reportId, oid, adId, stepId, step);
                    }
                }
            }
        } else if (mode == TaskDetailEntity.TaskStep.TYPE_APP_EXPERIENCE) {
            // Experience mode always queues a not-yet-installed app as an install task, here with
            // empty report ids and no InstallTaskDao lookup.
            if (!TextUtils.isEmpty(packageName)) {
                if (!BrowserUtils.isInstalled(context, packageName)) {
                    InstalledPackageReporter.instance.saveInstallTask(PrefsHolder.getInstance().preferences.getString("youmi_user_id", ""), packageName, "", 0, 0, 0, 0);
                }
            }

            // An installed app is launched directly. Only a successful launch stores the run-time
            // goal, with duration converted from seconds to milliseconds, for example 30 becomes
            // 30000.
            if (BrowserUtils.isInstalled(context, packageName)) {
                try {
                    openSucceed = BrowserUtils.launchApp(context, packageName);
                    if (openSucceed) {
                        AppRunTimeReporter.instance.saveAppRunTime(PrefsHolder.getInstance().preferences.getString("youmi_user_id", ""), packageName, 0, duration * 1000, reportId, oid, adId, stepId, step);
                    }
                } catch (Exception e) {
                    Log.e("sampleOffersWall", "Open app by package: " + targetUrl, e);
                }
            } else {
                // When the app is not installed, an android-app link is tried first, with a
                // fallback to launching targetPkg.
                if (targetUrl.startsWith("android-app://")) {
                    try {
                        openSucceed = BrowserUtils.openIntentUrl(context, targetUrl);
                        if (!openSucceed && !TextUtils.isEmpty(targetPkg) && BrowserUtils.isInstalled(context, targetPkg)) {
                            openSucceed = BrowserUtils.launchApp(context, targetPkg);
                        }
                    } catch (Exception e) {
                        Log.e("sampleOffersWall", "Open app by intent fail: " + targetUrl, e);
                    }

                    if (!openSucceed) {
                        ((YoumiBaseActivity) context).showToast(R.string.task_detail_no_install_app);
                    }

                    // With no offer package there is nothing to track, so the method returns false
                    // even if the link opened.
                    if (TextUtils.isEmpty(packageName)) {
                        return false;
                    }

                    // An opened link stores the run-time goal and returns at once. A failed one
                    // falls through to the records saved at the end of this branch.
                    if (openSucceed) {
                        AppRunTimeReporter.instance.saveAppRunTime(PrefsHolder.getInstance().preferences.getString("youmi_user_id", ""), packageName, 0, duration * 1000, reportId, oid, adId, stepId, step);
                        return openSucceed;
                    }
                } else if (targetUrl.startsWith("https://") || targetUrl.startsWith("http://")) {
                    // A web URL counts only if it is a Play detail page that opened; otherwise the
                    // method returns false before anything is saved.
                    if (targetUrl.startsWith("https://play.google.com/store/apps/details?")) {
                        try {
                            openSucceed = BrowserUtils.openGooglePlay(context, targetUrl);
                        } catch (Exception e) {
                            Log.e("sampleOffersWall", "Open app by google play fail: " + targetUrl, e);
                        }
                    }

                    if (!openSucceed) {
                        return openSucceed;
                    }
                }

                // Reached when the android-app attempt failed or a Play page opened. It saves a
                // package intent record with empty ids, plus the run-time data for this step.
                PackageIntentSaver.INSTANCE.saveRecord(PrefsHolder.getInstance().preferences.getString("youmi_user_id", ""), packageName, "", "", 0, 0, 0, 0);
                AppRunTimeReporter.instance.saveAppRunTimeData(PrefsHolder.getInstance().preferences.getString("youmi_user_id", ""), packageName, 0, duration * 1000, reportId, oid, adId, stepId, step);
            }
        }

        return openSucceed;
    }

    public static String parsePackageName(String targetUrl) {
        String packageName = null;
        if (targetUrl.startsWith("market://details?")) {
            int index = targetUrl.indexOf("id=");
            if (index == -1) {
                return packageName;
            }

            String target = targetUrl.substring(index);
            int nextIndex = target.indexOf("&");
            if (nextIndex == -1) {
                nextIndex = target.length();
            }

            // Offset 3 skips the id= marker; the value runs to the next & or to the end of the
            // URL.
            packageName = target.substring(3, nextIndex);
        } else if (targetUrl.startsWith("https://play.google.com/store/apps/details?")) {
            int index = targetUrl.indexOf("id=");
            if (index == -1) {
                return packageName;
            }

            String target = targetUrl.substring(index);
            int nextIndex = target.indexOf("&");
            if (nextIndex == -1) {
                nextIndex = target.length();
            }

            packageName = target.substring(3, nextIndex);
        } else if (targetUrl.startsWith("android-app://")) {
            packageName = targetUrl.substring(14, targetUrl.length());
            int index = packageName.indexOf("/");
            if (index == -1) {
                return packageName;
            }

            packageName = packageName.substring(0, index);
        } else if (targetUrl.startsWith("intent://")) {
            int index = targetUrl.indexOf(";package=");
            if (index == -1) {
                return packageName;
            }
            String target = targetUrl.substring(index + 9, targetUrl.length());
            int nextIndex = target.indexOf(";");
            if (nextIndex == -1) {
                nextIndex = target.length();
            }

            packageName = target.substring(0, nextIndex);
        }

        return packageName;
    }
}
