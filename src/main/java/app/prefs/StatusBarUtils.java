/*
 * Switches an activity's status bar to dark text and icons. It first tries two window flags
 * reached through reflection, then the standard light-status-bar flag on Android 6.0 and later.
 * setStatusBarDark returns which approach took effect. It returns 0 below Android 4.4, or when
 * none of the approaches applied.
 */
package app.prefs;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * 设置状态栏黑色字体图标，
     *
     * @return 1:MIUI 2:Flyme 3:android6.0
     */
    public static int setStatusBarDark(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return 0;

        int result = 0;
        if (setMiuiDarkFlag(activity, true)) {
            result = 1;
        } else if (setMeizuDarkFlag(activity.getWindow(), true)) {
            result = 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            result = 3;
        }
        return result;
    }

    public static boolean setMiuiDarkFlag(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }

        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag;
            // The flag value and setExtraFlags are looked up by reflection. A missing class, field
            // or method lands in the catch and returns false, so setStatusBarDark moves on to the
            // next approach. The flag is passed as the mask, with itself as value to set it or 0
            // to clear it.
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParamsClass);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                setExtraFlags.invoke(window, darkModeFlag, darkModeFlag); //状态栏黑色字体
            } else {
                setExtraFlags.invoke(window, 0, darkModeFlag); // 状态栏白色字体
            }
        } catch (Exception e) {
            return false;
        }

        try {
            // On 6.0 and later the standard flag is set as well. A failure here still returns true
            // because the reflected call has already succeeded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dark) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(0);
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    public static boolean setMeizuDarkFlag(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // getDeclaredField with setAccessible reads a hidden constant and a hidden int
                // field of the layout params; where they do not exist the lookup throws and the
                // method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // OR sets the dark bit and AND with its complement clears it; the changed params
                // take effect only once they are passed back through setAttributes.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
