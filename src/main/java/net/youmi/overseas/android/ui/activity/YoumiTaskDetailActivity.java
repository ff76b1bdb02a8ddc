/*
 * Shows one offer's steps and lets the user start the current one. initData reads the "oid" extra,
 * creates a TaskDetailPresenterImpl wired to this view and asks it to load; the presenter answers
 * through showTaskDetail or showTaskDetailError. A click on the action button calls submitStep,
 * and showStepSuccess then opens the step's link in a web screen or through AppOpener. A
 * successful step sets resumeRefresh, so onResume reloads the detail once, and sets hasChanged, so
 * the back control returns RESULT_OK to the caller of start. currentStep is 1-based: each step
 * lookup uses currentStep - 1.
 */
package net.youmi.overseas.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.MvpPresenter;

import intent.UsageAccess;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import app.mvp.contract.TaskDetailPresenter;
import app.mvp.contract.TaskDetailView;

import app.mvp.offers.TaskDetailPresenterImpl;

import app.prefs.AppOpener;
import app.prefs.PrefsHolder;

import app.ui.dialog.LoadingDialog;
import app.ui.dialog.NetErrorDialog;
import app.ui.dialog.ToastDialog;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.mvp.model.Constants;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import net.youmi.overseas.android.ui.adapter.TaskDetailStepAdapter;

public class YoumiTaskDetailActivity extends YoumiBaseActivity implements TaskDetailView {

    /**
     * Offer id from the "oid" extra, or 0 when the extra is missing; it is passed to both
     * loadTaskDetail and submitStep.
     */
    public long oid;
    public TaskDetailPresenter presenter;
    /**
     * 1-based number of the current step, copied from the latest loaded detail; the step list is
     * indexed with currentStep - 1.
     */
    public int currentStep;
    public TaskDetailEntity taskDetail;
    public TextView doTaskButton;
    public TaskDetailStepAdapter stepAdapter;
    public RecyclerView stepList;
    /**
     * Subscription of the running countdown. It is disposed when a new countdown starts, when it
     * reaches the end, and in onDestroy.
     */
    public Disposable countdownDisposable;
    /**
     * Set by showStepSuccess and cleared by onResume, so coming back from an opened step triggers
     * one reload.
     */
    public boolean resumeRefresh = false;
    /**
     * Set once a step is submitted successfully; the back control then reports RESULT_OK.
     */
    public boolean hasChanged = false;

    /**
     * Opens the screen with request code 101, so the caller gets the result set by the back
     * control in onActivityResult.
     */
    public static void start(Activity activity, long oid) {
        Intent intent = new Intent(activity, YoumiTaskDetailActivity.class);
        intent.putExtra("oid", oid);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_youmi_task_detail;
    }

    @Override
    public void initViews() {
        this.setStatusBarMode(0);
        TextView tvTitle = this.findViewById(R.id.tv_title);
        this.stepList = this.findViewById(R.id.rv_task_step);
        this.doTaskButton = this.findViewById(R.id.tv_do_task);
        FrameLayout flBack = this.findViewById(R.id.fl_back);
        tvTitle.setText(R.string.youmi_task_detail);
        this.doTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when a detail is loaded, it has steps, and the current step is not
                // rewarded; otherwise the click does nothing.
                if (YoumiTaskDetailActivity.this.taskDetail != null && !YoumiTaskDetailActivity.this.taskDetail.getTaskStepList().isEmpty() && YoumiTaskDetailActivity.this.taskDetail.getTaskStepList().get(YoumiTaskDetailActivity.this.currentStep - 1).getRecordStatus() != Constants.REWARDED) {
                    // App-experience steps need usage access, so without it the user sees the
                    // permission tips and nothing is submitted.
                    if (YoumiTaskDetailActivity.this.taskDetail.getTaskStepList().get(YoumiTaskDetailActivity.this.currentStep - 1).getPayoutType() == TaskDetailEntity.TaskStep.TYPE_APP_EXPERIENCE && !UsageAccess.hasUsageAccess(YoumiTaskDetailActivity.this.activityContext)) {
                        YoumiTaskDetailActivity.this.showPermissionTips();
                    } else {
                        // The loading dialog stays up until showStepSuccess or showStepError
                        // dismisses it.
                        YoumiTaskDetailActivity.this.showLoading();
                        long stepId = YoumiTaskDetailActivity.this.taskDetail.getTaskStepList().get(YoumiTaskDetailActivity.this.currentStep - 1).getId();
                        YoumiTaskDetailActivity.this.presenter.submitStep(YoumiTaskDetailActivity.this.oid, stepId);
                    }
                }

            }
        });
        flBack.setOnClickListener((view) -> {
            if (this.hasChanged) {
                // Without a successful step, finish() leaves the default result.
                this.setResult(RESULT_OK);
            }

            this.finish();
        });
    }

    @Override
    public void initData() {
        if (this.getIntent() != null && this.getIntent().hasExtra("oid")) {
            this.oid = this.getIntent().getLongExtra("oid", 0L);
        }

        this.showLoading();
        // The view is attached before loadTaskDetail, so the load's callbacks reach this activity.
        this.presenter = new TaskDetailPresenterImpl();
        ((MvpPresenter)this.presenter).view = this;
        this.presenter.loadTaskDetail(this.oid);
    }

    public void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

    }

    public void showLoading() {
        // Created once and reused. It is not cancelable, so the user cannot dismiss it while a
        // request is pending.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.activityContext);
            this.loadingDialog.setCancelable(false);
        }

        this.loadingDialog.show();
    }

    @Override
    public void showTaskDetail(TaskDetailEntity data) {
        this.dismissLoading();
        this.taskDetail = data;
        this.currentStep = data.getCurrentStep();
        if (!this.taskDetail.getTaskStepList().isEmpty()) {
            // The first load creates the layout manager and adapter. Later loads, such as the one
            // from onResume, swap the entity into the existing adapter and redraw it.
            if (this.stepAdapter == null) {
                this.stepList.setLayoutManager(new LinearLayoutManager(this));
                this.stepAdapter = new TaskDetailStepAdapter(this, data);
                this.stepList.setAdapter(this.stepAdapter);
            } else {
                this.stepAdapter.taskDetail = this.taskDetail;
                this.stepAdapter.notifyDataSetChanged();
            }
        }

        // With no steps, or a rewarded current step, there is nothing to do.
        if (this.taskDetail.getTaskStepList().isEmpty() || this.taskDetail.getTaskStepList().get(this.currentStep - 1).getRecordStatus() == Constants.REWARDED) {
            this.doTaskButton.setVisibility(View.GONE);
        } else {
            this.doTaskButton.setVisibility(View.VISIBLE);
            // A remaining click interval above zero gives a gray button and starts a countdown.
            // Otherwise the button turns blue and shows the total payout followed by the currency
            // name from preferences, which is empty if none is stored.
            if (this.taskDetail.getTaskStepList().get(this.currentStep - 1).getRemainClickInterval() > 0L) {
                this.doTaskButton.setBackground(this.activityContext.getResources().getDrawable(R.drawable.shape_gray_dd_rad_8));
                this.startCountdown(this.taskDetail.getTaskStepList().get(this.currentStep - 1).getRemainClickInterval());
            } else {
                this.doTaskButton.setBackground(this.activityContext.getResources().getDrawable(R.drawable.shape_blue_rad_8));
                this.doTaskButton.setText(this.activityContext.getString(R.string.youmi_earn_coins, this.taskDetail.getTotPayout() + PrefsHolder.getInstance().preferences.getString("youmi_currency_name", "")));
            }
        }

    }

    @Override
    public void showTaskDetailError(int errCode) {
        this.dismissLoading();
        // A load error closes the screen without setting a result.
        this.finish();
    }

    @Override
    public void showStepSuccess() {
        this.dismissLoading();
        this.hasChanged = true;
        this.resumeRefresh = true;
        // Postback steps open their action link in the in-app web screen.
        if (this.taskDetail.getTaskStepList().get(this.currentStep - 1).getPayoutType() == TaskDetailEntity.TaskStep.TYPE_POSTBACK) {
            String url = this.taskDetail.getTaskStepList().get(this.currentStep - 1).getActionLink();
            String title = this.taskDetail.getTaskStepList().get(this.currentStep - 1).getTitle();
            Intent intent = new Intent(this, YoumiWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            this.startActivity(intent);
        } else {
            // Every other payout type goes through AppOpener, which reports whether it opened the
            // offer.
            boolean opened = AppOpener.openOffer(this, this.taskDetail.getTaskStepList().get(this.currentStep - 1).getActionLink(), String.valueOf(this.taskDetail.getTaskStepList().get(this.currentStep - 1).getId()), this.taskDetail.getOid(), 0L, this.taskDetail.getTaskStepList().get(this.currentStep - 1).getId(), this.taskDetail.getTaskStepList().get(this.currentStep - 1).getStep(), this.taskDetail.getTaskStepList().get(this.currentStep - 1).getPayoutType(), this.taskDetail.getTaskStepList().get(this.currentStep - 1).getExperienceDuration(), this.taskDetail.getPackageName());
            // Falls back to the web screen only when AppOpener did not open the offer, the link is
            // neither a Play Store details URL nor an android-app URI, and the step is an
            // app-install step. In every other case nothing more is opened.
            if (!opened && !this.taskDetail.getTaskStepList().get(this.currentStep - 1).getActionLink().startsWith("https://play.google.com/store/apps/details?") && !this.taskDetail.getTaskStepList().get(this.currentStep - 1).getActionLink().startsWith("android-app://") && this.taskDetail.getTaskStepList().get(this.currentStep - 1).getPayoutType() == TaskDetailEntity.TaskStep.TYPE_APP_INSTALL) {
                String url = this.taskDetail.getTaskStepList().get(this.currentStep - 1).getActionLink();
                String title = this.taskDetail.getTaskStepList().get(this.currentStep - 1).getTitle();
                Intent intent = new Intent(this, YoumiWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                this.startActivity(intent);
            }
        }

    }

    @Override
    public void showStepError(int errCode) {
        // A failed submit only closes the loading dialog; the button and the loaded detail stay as
        // they were.
        this.dismissLoading();
    }

    @Override
    public void showNetErrDialog() {
        NetErrorDialog dialog = new NetErrorDialog(this.activityContext);
        dialog.tipsView.setText(dialog.context.getString(R.string.youmi_common_no_network));
        dialog.show();
    }

    public final void showPermissionTips() {
        ToastDialog dialog = new ToastDialog(this);
        dialog.tipsView.setText(R.string.task_detail_request_permissions_tips);
        // The usage-access settings open whenever the tips dialog is dismissed, however it is
        // dismissed.
        dialog.setOnDismissListener((dialogInterface) -> {
            UsageAccess.openUsageSettings(this.activityContext);
        });
        dialog.show();
    }

    // Ticks every second until the click interval is over, then re-enables the button. A countdown
    // still running from an earlier load is stopped first.
    public void startCountdown(long countdown) {
        try {
            if (this.countdownDisposable != null) {
                this.countdownDisposable.dispose();
            }
            // interval waits one second, then emits 0, 1, 2 … once per second, delivered on the
            // main thread. Tick t shows countdown - t seconds. For example, with countdown = 3,
            // ticks 0, 1 and 2 show 3, 2 and 1 second, and tick 3 re-enables the button.
            this.countdownDisposable = Flowable.interval(1L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long tick) throws Exception {
                    long remaining = countdown - tick;
                    // At the final tick the button is re-enabled, turned blue and labeled with the
                    // payout, and the subscription is disposed so no further ticks arrive.
                    if (tick == countdown) {
                        YoumiTaskDetailActivity.this.doTaskButton.setEnabled(true);
                        YoumiTaskDetailActivity.this.doTaskButton.setBackground(YoumiTaskDetailActivity.this.activityContext.getResources().getDrawable(R.drawable.shape_blue_rad_8));
                        YoumiTaskDetailActivity.this.doTaskButton.setText(YoumiTaskDetailActivity.this.activityContext.getString(R.string.youmi_earn_coins, YoumiTaskDetailActivity.this.taskDetail.getTotPayout() + PrefsHolder.getInstance().preferences.getString("youmi_currency_name", "")));
                        YoumiTaskDetailActivity.this.countdownDisposable.dispose();
                    } else {
                        String format = YoumiTaskDetailActivity.this.getString(R.string.step_click_after);
                        // For example, remaining = 3725 gives 1 h 2 min 5 s, shown as "01:02:05".
                        // Hours of 10 or more are not padded and have no upper limit.
                        int seconds = (int) remaining;
                        int minutes = 0;
                        int hours = 0;
                        if (seconds >= 60) {
                            minutes = seconds / 60;
                            seconds %= 60;
                        }

                        if (minutes >= 60) {
                            hours = minutes / 60;
                            minutes %= 60;
                        }

                        // Each of hours, minutes and seconds gets a leading zero when it is below
                        // 10.
                        String time = (hours >= 10 ? hours + ":" : "0" + hours + ":") + (minutes >= 10 ? minutes + ":" : "0" + minutes + ":") + (seconds >= 10 ? seconds : "0" + seconds);
                        YoumiTaskDetailActivity.this.doTaskButton.setText(String.format(format, time));
                        // The button is disabled again on each tick, so clicks cannot submit while
                        // the countdown runs.
                        YoumiTaskDetailActivity.this.doTaskButton.setEnabled(false);
                    }
                }
            }, (throwable) -> {
                // Errors from the interval are only printed; the button keeps whatever state it
                // last had.
                throwable.printStackTrace();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After releasing the presenter, any running countdown is stopped so no later tick touches
        // the destroyed views.
        this.presenter.release();
        if (this.countdownDisposable != null) {
            this.countdownDisposable.dispose();
            this.countdownDisposable = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.presenter != null && this.resumeRefresh) {
            // The flag is cleared before reloading, so each successful step causes a single
            // refresh.
            this.resumeRefresh = false;
            this.presenter.loadTaskDetail(this.oid);
        }

    }
}
