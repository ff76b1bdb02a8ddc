/*
 * Hosts the offers wall inside a drawer layout. It switches the content area between an offers
 * list fragment and a task record fragment, and marks the active drawer tab. A presenter, created
 * in initData, reports back through the SdkInitView callbacks: the service and agreement URLs, the
 * currency name for the title, and error codes. The URLs are kept in fields that the drawer click
 * handlers read later. Fragments are added once, then switched with hide and show so that each
 * keeps its state. The callbacks use views found in initViews, so they must not arrive before
 * initViews has run. Results for request 101 are passed to every fragment, child fragments
 * included.
 */
package net.youmi.overseas.android.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.mvp.MvpPresenter;

import app.mvp.contract.PresenterContract;
import app.mvp.contract.SdkInitView;

import app.mvp.offers.SdkInitPresenterImpl;

import app.prefs.PrefsHolder;

import app.ui.dialog.NetErrorDialog;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.ui.fragment.YoumiAdsListFragment;
import net.youmi.overseas.android.ui.fragment.YoumiUserTaskRecordFragment;
import net.youmi.overseas.android.utils.BrowserUtils;
import net.youmi.overseas.android.view.YoumiEmptyView;

public class YoumiOffersWallActivity extends YoumiBaseActivity implements SdkInitView {
    /**
     * Null until showCustomerServiceUrl runs. While empty, the service entry only closes the
     * drawer.
     */
    public String serviceUrl;
    public String agreementUrl;
    /**
     * Read only when switching to the task tab, to decide whether the empty view comes back.
     */
    public boolean emptyViewShown = false;

    public DrawerLayout drawerLayout;

    public TextView titleView;
    public YoumiEmptyView emptyView;

    public LinearLayout taskNavLayout;
    public ImageView taskNavIcon;
    public TextView taskNavText;
    public ImageView taskArrowIcon;
    public LinearLayout recordNavLayout;
    public ImageView recordNavIcon;
    public TextView recordNavText;
    public ImageView recordArrowIcon;
    public LinearLayout serviceNavLayout;
    public LinearLayout agreementNavLayout;

    public YoumiAdsListFragment adsListFragment;
    public YoumiUserTaskRecordFragment taskRecordFragment;

    public PresenterContract presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_youmi_offers_wall;
    }

    @Override
    public void initViews() {

        setStatusBarMode(0);

        drawerLayout = findViewById(R.id.dl_main);
        ImageView menuIcon = findViewById(R.id.iv_nav_menu);
        ImageView closeIcon = findViewById(R.id.iv_close);
        titleView = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty_view);

        taskNavLayout = findViewById(R.id.ll_task_nav);
        taskNavIcon = findViewById(R.id.iv_task_nav);
        taskNavText = findViewById(R.id.tv_task_nav);
        taskArrowIcon = findViewById(R.id.iv_task_arrow_nav);
        recordNavLayout = findViewById(R.id.ll_record_nav);
        recordNavIcon = findViewById(R.id.iv_record_nav);
        recordNavText = findViewById(R.id.tv_record_nav);
        recordArrowIcon = findViewById(R.id.iv_record_arrow_nav);
        serviceNavLayout = findViewById(R.id.ll_service_nav);
        agreementNavLayout = findViewById(R.id.ll_agreement_nav);

        // Marks the task tab selected before any fragment exists. Because onTaskNavClick returns
        // early for the selected tab, the first offers fragment is added by showCurrencyName
        // rather than by a click.
        selectNavTab(0);

        // Toggles the drawer on its START edge.
        menuIcon.setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        closeIcon.setOnClickListener(v -> finish());

        taskNavLayout.setOnClickListener(this::onTaskNavClick);

        recordNavLayout.setOnClickListener(this::onRecordNavClick);

        // An empty or null URL opens nothing, but the drawer still closes. Any exception from
        // BrowserUtils is printed and not rethrown.
        serviceNavLayout.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(serviceUrl)) {
                try {
                    BrowserUtils.open(activityContext, serviceUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            drawerLayout.closeDrawer(Gravity.START);
        });

        agreementNavLayout.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(agreementUrl)) {
                try {
                    BrowserUtils.open(activityContext, agreementUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            drawerLayout.closeDrawer(Gravity.START);
        });
    }

    /**
     * Index 0 selects the task tab and any other value selects the record tab. The selected state
     * set here is what the click handlers and showCurrencyName read to tell which tab is current.
     */
    public final void selectNavTab(int index) {
        if (index == 0) {
            taskNavLayout.setSelected(true);
            taskNavIcon.setSelected(true);
            taskArrowIcon.setSelected(true);
            taskNavText.setTextColor(getResources().getColor(R.color.youmi_white));

            recordNavLayout.setSelected(false);
            recordNavIcon.setSelected(false);
            recordArrowIcon.setSelected(false);
            recordNavText.setTextColor(getResources().getColor(R.color.youmi_gray_99));
        } else {
            taskNavLayout.setSelected(false);
            taskNavIcon.setSelected(false);
            taskArrowIcon.setSelected(false);
            taskNavText.setTextColor(getResources().getColor(R.color.youmi_gray_99));

            recordNavLayout.setSelected(true);
            recordNavIcon.setSelected(true);
            recordArrowIcon.setSelected(true);
            recordNavText.setTextColor(getResources().getColor(R.color.youmi_white));
        }
    }

    private void onTaskNavClick(View v) {
        try {
            // Tapping the tab that is already current only closes the drawer.
            if (taskNavLayout.isSelected()) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
            selectNavTab(0);
            // The fragment is created and added only once; later switches reuse it. For example,
            // if the record tab was opened first, this commit adds the offers fragment and the
            // next one hides the record fragment.
            if (adsListFragment == null) {
                adsListFragment = new YoumiAdsListFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content, adsListFragment).commit();
            }

            if (taskRecordFragment != null && taskRecordFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(taskRecordFragment).show(adsListFragment).commit();
            }
            drawerLayout.closeDrawer(Gravity.START);
            // The record tab always hides the empty view, so this restores it when returning to
            // the task tab, if it should be shown.
            emptyView.setVisibility(emptyViewShown ? View.VISIBLE : View.GONE);
            // The currency name comes from stored preferences, or "" if it has never been stored.
            titleView.setText(getString(R.string.youmi_earn_coins,
                    PrefsHolder.getInstance().preferences.getString("youmi_currency_name", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRecordNavClick(View v) {
        try {
            if (recordNavLayout.isSelected()) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
            selectNavTab(1);
            if (taskRecordFragment == null) {
                taskRecordFragment = new YoumiUserTaskRecordFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content, taskRecordFragment).commit();
            }

            if (adsListFragment != null && adsListFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(adsListFragment).show(taskRecordFragment).commit();
            }
            drawerLayout.closeDrawer(Gravity.START);
            emptyView.setVisibility(View.GONE);
            // Shows the stored user id, or "" if there is none.
            titleView.setText(getString(R.string.youmi_user_id_format,
                    PrefsHolder.getInstance().preferences.getString("youmi_user_id", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The SdkInitView methods below are this activity's part of the presenter contract.
        presenter = new SdkInitPresenterImpl();
        // attach this activity as the presenter's view before loading
        ((MvpPresenter) presenter).view = this;
        presenter.register();
    }


    @Override
    public void showCustomerServiceUrl(String url) {
        serviceUrl = url;
        // Hides the drawer entry whenever there is no URL to open.
        serviceNavLayout.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showCurrencyName(String name) {
        try {
            // If the user is already on the record tab, the record title stays and the offers
            // fragment is left for the first task tab click.
            if (recordNavLayout.isSelected()) return;
            titleView.setText(getString(R.string.youmi_earn_coins, name));
            if (adsListFragment == null) {
                adsListFragment = new YoumiAdsListFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content, adsListFragment).commit();
            }
            if (taskRecordFragment != null && taskRecordFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(taskRecordFragment).show(adsListFragment).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showUserAgreementUrl(String url) {
        agreementUrl = url;
        agreementNavLayout.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showRegisterError(int code) {
        // Only code -5003 changes the screen; any other code is ignored here.
        if (code == -5003) {
            emptyView.setListStatusContent(getString(R.string.youmi_net_err_code_5003));
            emptyView.setListStatusImg(R.mipmap.ic_error);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showConfigError(int code) {
        // Only code -501 changes the screen; any other code is ignored here.
        if (code == -501) {
            emptyView.setListStatusContent(getString(R.string.youmi_net_err_code_501));
            emptyView.setListStatusImg(R.mipmap.ic_error);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNetErrDialog() {
        NetErrorDialog dialog = new NetErrorDialog(activityContext);
        // The tip text is set on the dialog's public fields before it is shown.
        dialog.tipsView.setText(dialog.context.getString(R.string.youmi_common_no_network));
        dialog.show();
    }

    /**
     * The task detail opens for request 101 through this activity, so its result is handed on to
     * the lists (the offers list and the record lists in the record fragment's pager).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are handled only by the superclass.
        if (requestCode == 101) {
            passResult(getSupportFragmentManager(), requestCode, resultCode, data);
        }
    }

    /**
     * Walks depth first: each fragment gets the result, and then its own child fragments do, so
     * nested lists such as pager pages receive it too.
     */
    private void passResult(FragmentManager manager, int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : manager.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
            passResult(fragment.getChildFragmentManager(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in initData; it assumes initData has run, so presenter is not null.
        presenter.release();
    }
}
