/*
 * Shows a paged, pull-to-refresh list of offer tasks and wires it to a task-list presenter that
 * calls back with success or error. initData creates the presenter, attaches this fragment as its
 * view, builds the adapter over the tasks list and requests page 1. Refresh resets page to 1,
 * while load-more increments it before asking. The callbacks read page to decide whether to
 * replace or append, and they show or hide the host activity's empty view. Tapping a task loads a
 * signed URL into the fragment's web view and opens the detail screen for that task.
 */
package net.youmi.overseas.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mvp.contract.TaskListPresenter;
import app.mvp.contract.TaskListView;
import app.ui.dialog.NetErrorDialog;
import app.ui.dialog.TaskGuideDialog;
import app.mvp.MvpPresenter;
import app.mvp.offers.TaskListPresenterImpl;
import app.prefs.NetworkUtils;
import app.prefs.PrefsHolder;
import app.prefs.SignUtils;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.base.YoumiBaseFragment;
import net.youmi.overseas.android.mvp.model.Constants;
import net.youmi.overseas.android.mvp.model.TaskEntity;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import net.youmi.overseas.android.ui.adapter.TaskAdapter;
import net.youmi.overseas.android.utils.NetworkTypeEnum;

public class YoumiAdsListFragment extends YoumiBaseFragment implements TaskListView {

    public TaskListPresenter presenter;
    public TaskAdapter adapter;
    public RecyclerView taskList;
    public SmartRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter; it is changed in place (cleared and appended), and each
     * change is followed by notifyDataSetChanged.
     */
    public List<TaskEntity> tasks = new ArrayList<>();
    /**
     * 1-based page of the latest request; the success and error callbacks compare it with 1, so it
     * must be set before loadTaskList is called.
     */
    public int page = 1;
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youmi_ads_list;
    }

    @Override
    public void initViews(View rootView) {
        taskList = rootView.findViewById(R.id.rv_task);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        webView = rootView.findViewById(R.id.web_task_detail);
        // Without a network the spinner is stopped at once and the error dialog shown; otherwise
        // the list restarts from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
                    YoumiAdsListFragment.this.refreshLayout.finishRefresh();
                    showNetErrDialog();
                } else {
                    page = 1;
                    presenter.loadTaskList(page);
                }
            }
        });
        // page is incremented before the request, for example from 1 to 2, so the success callback
        // sees a page other than 1 and appends instead of replacing.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
                    YoumiAdsListFragment.this.refreshLayout.finishLoadMore();
                    showNetErrDialog();
                } else {
                    presenter.loadTaskList(++page);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The presenter reports back through its view field, so this fragment is attached before
        // the first load is started at the end of initData.
        presenter = new TaskListPresenterImpl();
        ((MvpPresenter) presenter).view = this;
        adapter = new TaskAdapter(requireActivity(), tasks);
        adapter.listener = new TaskAdapter.OnOfferClickListener() {
            @Override
            public void onTaskClick(TaskEntity entity) {
                MvpPresenter taskPresenter = (TaskListPresenterImpl) presenter;
                taskPresenter.checkViewAttached();
                // The task id under the key oid is the only input; the signed map returned by
                // SignUtils supplies every key and value of the query string.
                HashMap<String, String> params = new HashMap<>();
                params.put("oid", String.valueOf(entity.getId()));
                HashMap<String, String> signedParams = SignUtils.signParams(params);
                // Build the anti-cheating page URL from the signed query parameters
                StringBuilder builder = new StringBuilder("https://api.offerwall.example/v1/zz?");
                // Each entry is appended as key=value followed by &; the order follows HashMap
                // iteration, so it is not fixed.
                for (Map.Entry<String, String> param : signedParams.entrySet()) {
                    builder.append(param.getKey());
                    builder.append("=");
                    builder.append(param.getValue());
                    builder.append("&");
                }
                // Drops the trailing & left by the loop; if the signed map were empty, this would
                // drop the ? instead.
                String url = builder.substring(0, builder.length() - 1);
                ((TaskListView) taskPresenter.view).loadAntiCheating(url);
                // The URL reaches loadAntiCheating through the presenter's view, which initData
                // set to this fragment; the detail screen then opens for the same task id.
                YoumiTaskDetailActivity.start(requireActivity(), entity.getId());
            }
        };
        taskList.setAdapter(adapter);
        taskList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // First load: page is still 1 here, so the success path clears the list before adding.
        presenter.loadTaskList(page);
    }

    @Override
    public void showTaskListSuccess(List<TaskEntity> data) {
        // Any non-empty reply offers the guide dialog for its first task while the new-user
        // preference is true, which is also its default when unset; this method only reads that
        // flag.
        if (!data.isEmpty()) {
            boolean isNewUser = PrefsHolder.getInstance().preferences.getBoolean("youmi_is_new_user", true);
            if (isNewUser) {
                TaskEntity entity = data.get(0);
                showGuideTaskDialog(entity);
            }

        }
        // Page 1 replaces the list and ends the refresh animation; later pages append and end the
        // load-more animation.
        if (page == 1) {
            tasks.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Load-more stays enabled only when a reply holds exactly PAGE_SIZE items; any shorter
        // reply, including an empty one, turns it off.
        refreshLayout.setEnableLoadMore(data.size() == Constants.PAGE_SIZE);
        tasks.addAll(data);
        adapter.notifyDataSetChanged();
        // On success the activity-level empty view is hidden and emptyViewShown is cleared.
        YoumiOffersWallActivity activity = (YoumiOffersWallActivity) requireActivity();
        activity.emptyViewShown = false;
        activity.emptyView.setVisibility(View.GONE);
    }

    /**
     * The settings are applied on every call, before loadUrl, so they are in force for this load.
     */
    @Override
    public void loadAntiCheating(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
    }

    @Override
    public void showTaskListError(int errorCode) {
        // Ends whichever animation the current page started, refresh for page 1 and load-more
        // otherwise.
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // A -1300 on a later page only stops paging and keeps the tasks already shown; any other
        // code, or any code on page 1, clears the list and fills the activity's empty view.
        if (errorCode == -1300 && page != 1) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            tasks.clear();
            adapter.notifyDataSetChanged();
            YoumiOffersWallActivity activity = (YoumiOffersWallActivity) requireActivity();
            try {
                // -1300 gets the empty-list image, while -5006, -5001, -5002 and any other code
                // get the error image; unlisted codes reuse the -5001 text.
                if (errorCode == -5006) {
                    activity.emptyView.setListStatusContent(activity.getString(R.string.youmi_net_err_code_5006));
                    activity.emptyView.setListStatusImg(R.mipmap.ic_error);
                } else if (errorCode == -5001) {
                    activity.emptyView.setListStatusContent(activity.getString(R.string.youmi_net_err_code_5001));
                    activity.emptyView.setListStatusImg(R.mipmap.ic_error);
                } else if (errorCode == -5002) {
                    activity.emptyView.setListStatusContent(activity.getString(R.string.youmi_net_err_code_5002));
                    activity.emptyView.setListStatusImg(R.mipmap.ic_error);
                } else if (errorCode == -1300) {
                    activity.emptyView.setListStatusContent(activity.getString(R.string.youmi_net_err_code_1300));
                    activity.emptyView.setListStatusImg(R.mipmap.ic_empty);
                } else {
                    activity.emptyView.setListStatusContent(activity.getString(R.string.youmi_net_err_code_5001));
                    activity.emptyView.setListStatusImg(R.mipmap.ic_error);
                }
                // The empty view is made visible only while the activity's list fragment is added
                // and visible, but emptyViewShown is set to true either way.
                if (activity.adsListFragment != null &&
                        activity.adsListFragment.isAdded() && activity.adsListFragment.isVisible()) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
                activity.emptyViewShown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a guide dialog for the given task that cannot be dismissed by touching outside it.
     */
    public void showGuideTaskDialog(TaskEntity data) {
        TaskGuideDialog taskGuideDialog = new TaskGuideDialog(requireActivity());
        taskGuideDialog.bindTask(data);
        taskGuideDialog.setCanceledOnTouchOutside(false);
        taskGuideDialog.show();
    }

    public void showLoadingDialog() {

    }

    /**
     * Besides showing the dialog, this ends both the refresh and load-more animations, since
     * either gesture can lead here, and hides the activity's empty view.
     */
    @Override
    public void showNetErrDialog() {
        NetErrorDialog netErrorDialog = new NetErrorDialog(requireActivity());
        netErrorDialog.tipsView.setText(netErrorDialog.context.getString(R.string.youmi_common_no_network));
        netErrorDialog.show();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        YoumiOffersWallActivity activity = (YoumiOffersWallActivity) requireActivity();
        activity.emptyViewShown = false;
        activity.emptyView.setVisibility(View.GONE);
    }

    public void dismissLoadingDialog() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from a started activity calls autoRefresh, which runs the refresh listener
        // and so reloads page 1.
        if (resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released with the view; the null check skips the web view teardown if
        // findViewById found none.
        presenter.release();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
