/*
 * Shows one paged, pull-to-refresh list of task records, filtered by the status passed in its
 * arguments. newInstance stores that status in the bundle; initData reads it, sets the matching
 * empty text, attaches this fragment as the presenter's view and requests page 1. Refresh resets
 * page to 1 and load-more increments it before asking the presenter. The success and error
 * callbacks use page to replace, append or step back. Tapping a record opens the task detail
 * screen for its oid.
 */
package net.youmi.overseas.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.mvp.contract.TaskRecordPresenter;
import app.mvp.contract.TaskRecordView;

import app.mvp.MvpPresenter;

import app.mvp.offers.TaskRecordPresenterImpl;

import app.prefs.NetworkUtils;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.base.YoumiBaseFragment;
import net.youmi.overseas.android.mvp.model.Constants;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import net.youmi.overseas.android.ui.adapter.TaskRecordAdapter;
import net.youmi.overseas.android.utils.NetworkTypeEnum;

public class YoumiUserTaskRecordListFragment extends YoumiBaseFragment implements TaskRecordView {

    public RecyclerView recordList;
    public List<TaskRecordEntity> records = new ArrayList<>();
    public TaskRecordAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public TextView emptyView;
    public TaskRecordPresenter presenter;
    /**
     * 1-based page of the latest request; the callbacks compare it with 1 to choose between
     * replacing and appending.
     */
    public int page = 1;
    /**
     * Status read from the arguments and sent with every load, so refresh and load-more keep the
     * same filter.
     */
    public int recordStatus;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youmi_task_record_list;
    }

    @Override
    public void initViews(View rootView) {
        recordList = rootView.findViewById(R.id.rv_task_record);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        emptyView = rootView.findViewById(R.id.tv_empty);
        // Without a network the spinner is stopped and no request is made; otherwise the list
        // restarts at page 1.
        refreshLayout.setOnRefreshListener(layout -> {
            if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
                refreshLayout.finishRefresh();
                showNetErrDialog();
            } else {
                page = 1;
                presenter.loadTaskRecords(page, recordStatus);
            }
        });
        // page is incremented before the request; showTaskRecordListError steps it back if that
        // page fails.
        refreshLayout.setOnLoadMoreListener(layout -> {
            if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
                refreshLayout.finishLoadMore();
                showNetErrDialog();
            } else {
                presenter.loadTaskRecords(++page, recordStatus);
            }
        });
    }

    @Override
    public void initData() {
        assert getArguments() != null;
        // The bundle holds recordStatus only when the fragment was made through newInstance;
        // Bundle.getInt returns 0 when the key is absent.
        recordStatus = getArguments().getInt("recordStatus");
        // Any status other than ONGOING gets the rewarded empty text.
        if (recordStatus == Constants.ONGOING) {
            emptyView.setText(R.string.youmi_ongoing_empty_txt);
        } else {
            emptyView.setText(R.string.youmi_rewarded_empty_txt);
        }
        presenter = new TaskRecordPresenterImpl();
        ((MvpPresenter) presenter).view = this;
        adapter = new TaskRecordAdapter(requireActivity(), records);
        // The row position is not used; only the record's oid is passed to the detail screen.
        adapter.listener = (position, entity) -> {
            YoumiTaskDetailActivity.start(requireActivity(), entity.getOid());
        };
        recordList.setAdapter(adapter);
        recordList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        presenter.loadTaskRecords(page, recordStatus);
    }

    @Override
    public void showTaskRecordListSuccess(List<TaskRecordEntity> list) {
        // Page 1 replaces the records and ends the refresh animation; later pages append and end
        // load-more.
        if (page == 1) {
            records.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Load-more stays enabled only after a reply of exactly PAGE_SIZE records.
        refreshLayout.setEnableLoadMore(list.size() == Constants.PAGE_SIZE);
        // An empty reply shows the empty view only on page 1; an empty later page leaves the shown
        // records and the empty view as they were.
        if (list.isEmpty()) {
            if (page == 1) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            records.addAll(list);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTaskRecordListError(int errorCode) {
        // A failed first page empties the list and shows the empty view; a failed later page stops
        // load-more and steps the page back, so the next load-more asks for it again.
        if (page == 1) {
            refreshLayout.finishRefresh();
            records.clear();
            adapter.notifyDataSetChanged();
            // For -5006 the empty text becomes the ongoing message whatever this list's status is;
            // other codes keep the text set in initData.
            if (errorCode == -5006) {
                emptyView.setText(R.string.youmi_ongoing_empty_txt);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.finishLoadMore();
            page--;
        }
    }

    public void showLoadingDialog() {

    }

    @Override
    public void showNetErrDialog() {

    }

    public void dismissLoadingDialog() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result triggers autoRefresh, which runs the refresh listener and reloads page 1
        // with the same status.
        if (resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released together with the view.
        presenter.release();
    }

    /**
     * Factory that stores recordStatus under the key initData reads, so the status travels in the
     * fragment's arguments rather than a constructor field.
     */
    public static YoumiUserTaskRecordListFragment newInstance(int recordStatus) {
        YoumiUserTaskRecordListFragment fragment = new YoumiUserTaskRecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("recordStatus", recordStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

}
