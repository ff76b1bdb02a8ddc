/*
 * Base activity for the offers-wall screens. It inflates a LinearLayout shell that holds a
 * status-bar spacer, adds the subclass layout under it, sets a transparent status bar, and then
 * calls initViews followed by initData. setStatusBarMode makes the window draw behind the status
 * bar and sizes and colors the spacer to take its place. Subclasses provide the layout id and the
 * two init hooks.
 */
package net.youmi.overseas.android.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.StatusBarUtils;

import app.ui.dialog.LoadingDialog;

import net.youmi.overseas.android.R;

public abstract class YoumiBaseActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;
    /**
     * Set to this in onCreate, and null before that.
     */
    public Context activityContext;

    /**
     * Requires the current layout to contain status_bar_view_id, because a null view fails at
     * getLayoutParams. Mode 0 makes the spacer blue and mode 1 white, both at full status-bar
     * height. Mode 3 sets the height to 0. Any other value keeps the full height and leaves the
     * color unchanged.
     */
    public void setStatusBarMode(int mode) {
        // 状态栏是否透明处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Content is laid out under the status bar, and the spacer view reserves that space.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        int statusBarHeightInPx = 0;
        View statusBarView = findViewById(R.id.status_bar_view_id);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        Context baseContext = getBaseContext();
        // getIdentifier returns 0 when the dimen is not found, and the height then stays 0.
        int statusBarHeightResource = baseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResource > 0) {
            statusBarHeightInPx = baseContext.getResources().getDimensionPixelSize(statusBarHeightResource);
        }
        // For example, with a 24dp status bar at density 3, mode 1 gives a white spacer 72px tall,
        // while mode 3 gives a 0px spacer.
        switch (mode) {
            case 0: // 蓝色状态栏
                statusBarView.setBackgroundColor(getResources().getColor(R.color.youmi_blue_5D5FEF));
                StatusBarUtils.setStatusBarDark(this);
                break;
            case 1: // 白色状态栏
                statusBarView.setBackgroundColor(getResources().getColor(R.color.youmi_white));
                StatusBarUtils.setStatusBarDark(this);
                break;
            case 3: // 透明状态栏
                statusBarHeightInPx = 0;
                StatusBarUtils.setStatusBarDark(this);
                break;
            default:
                break;
        }
        layoutParams.height = statusBarHeightInPx;
        statusBarView.setLayoutParams(layoutParams);
    }

    public void showToast(int messageId) {
        // Uses a custom centered view with long duration. The application context is used, so the
        // toast does not hold the activity.
        Toast toast = new Toast(getApplicationContext());
        View toastView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_toast, null);
        ((TextView)toastView.findViewById(R.id.textView)).setText(messageId);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The shell is set as content first, so the spacer exists before setStatusBarMode looks it
        // up.
        LinearLayout contentView = (LinearLayout) View.inflate(this, R.layout.activity_youmi_base, null);
        setContentView(contentView);
        int layoutId = getLayoutId();
        // A layout id of 0 means no child view is added.
        if (layoutId != 0) {
            View child = View.inflate(this, layoutId, null);
            contentView.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Transparent is the default, and a subclass can call setStatusBarMode again in initViews
        // with another mode.
        setStatusBarMode(3);
        initViews();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initViews();
}
