/*
 * A load-more footer for the SmartRefreshLayout library with an arrow, a progress indicator and a
 * title line. The constructor inflates the layout, applies XML attributes to the inherited arrow,
 * progress and title views, and loads the localized status texts. The refresh layout then drives
 * the footer through onStateChanged and onFinish. setNoMoreData switches to a fixed "nothing" text
 * and sets the shared noMoreData flag, which makes both callbacks leave the title alone until the
 * flag is cleared.
 */
package net.youmi.overseas.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.classics.ArrowDrawable;
import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.youmi.overseas.android.R;

public class RefreshFooter extends ClassicsAbstract<ClassicsFooter> implements com.scwang.smart.refresh.layout.api.RefreshFooter {

    /**
     * While true, onStateChanged does nothing and onFinish leaves the title unchanged and returns
     * 0.
     */
    public boolean noMoreData = false;
    public String pullingText;
    public String releaseText;
    public String loadingText;
    public String refreshingText;
    public String finishText;
    public String failedText;
    public String nothingText;

    public RefreshFooter(Context context) {
        this(context, null);
    }

    public RefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        //bind xml viewGroup
        View.inflate(context, R.layout.srl_classics_footer, this);

        // These inherited fields must be set before any attribute is applied; the inflated layout
        // has to contain all three ids.
        mArrowView = findViewById(R.id.srl_classics_arrow);
        mProgressView = findViewById(R.id.srl_classics_progress);
        mTitleText = findViewById(R.id.srl_classics_title);

        // Every read below uses this array, which is recycled only after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsFooter);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
        // Arrow and progress share one right margin, 20dp when the attribute is absent.
        lpArrow.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, SmartUtil.dp2px(20));
        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, SmartUtil.dp2px(20));

        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize, lpProgress.height);

        // The generic size is read after the specific ones, so it wins when both are set: arrow
        // size 10dp with drawable size 24dp leaves the arrow at 24dp.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpProgress.height);

        mFinishDuration = ta.getInt(R.styleable.ClassicsFooter_srlFinishDuration, mFinishDuration);
        // The stored integer indexes SpinnerStyle.values; the default is the current style's
        // ordinal, so leaving the attribute out keeps the inherited style.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal)];

        // A drawable given in XML wins; a built-in one in a fixed color is created only when the
        // layout itself supplied none.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableArrow));
        } else if (mArrowView.getDrawable() == null) {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableProgress));
        } else if (mProgressView.getDrawable() == null) {
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressView.setImageDrawable(mProgressDrawable);
        }

        // The text size changes only when the attribute is present, so the 16dp fallback is used
        // only if the value cannot be read.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextSizeTitle)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlTextSizeTitle, SmartUtil.dp2px(16)));
        }

        if (ta.hasValue(R.styleable.ClassicsFooter_srlPrimaryColor)) {
            super.setPrimaryColor(ta.getColor(R.styleable.ClassicsFooter_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlAccentColor)) {
            super.setAccentColor(ta.getColor(R.styleable.ClassicsFooter_srlAccentColor, 0));
        }

        pullingText = context.getString(R.string.refresh_footer_pulling);
        releaseText = context.getString(R.string.refresh_footer_release);
        loadingText = context.getString(R.string.refresh_footer_loading);
        refreshingText = context.getString(R.string.refresh_footer_refreshing);
        finishText = context.getString(R.string.refresh_footer_finish);
        failedText = context.getString(R.string.refresh_footer_failed);
        nothingText = context.getString(R.string.refresh_footer_nothing);

        ta.recycle();

        // A null interpolator makes the arrow rotations below run linearly.
        mProgressView.animate().setInterpolator(null);

        // In the layout preview the footer shows the loading text with the arrow hidden; at
        // runtime it starts with the pull text and the progress hidden.
        mTitleText.setText(isInEditMode() ? loadingText : pullingText);

        if (isInEditMode()) {
            mArrowView.setVisibility(GONE);
        } else {
            mProgressView.setVisibility(GONE);
        }
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public int onFinish(RefreshLayout layout, boolean success) {
        // The superclass finish runs even when no more data is set. The returned value is how
        // long, in milliseconds, the finish or failure text stays before the footer closes, and 0
        // closes it at once.
        super.onFinish(layout, success);
        if (noMoreData) {
            return 0;
        }
        mTitleText.setText(success ? finishText : failedText);
        return mFinishDuration;
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        final View arrowView = mArrowView;
        if (noMoreData) {
            return;
        }
        // None has no break and falls into PullUpToLoad, so it shows the arrow again and then sets
        // the pull text and rotation. Pulling turns the arrow to 180 and release turns it back to
        // 0, animating between them. Any state not listed leaves the views unchanged.
        switch (newState) {
            case None:
                arrowView.setVisibility(VISIBLE);
            case PullUpToLoad:
                mTitleText.setText(pullingText);
                arrowView.animate().rotation(180);
                break;
            case Loading:
            case LoadReleased:
                arrowView.setVisibility(GONE);
                mTitleText.setText(loadingText);
                break;
            case ReleaseToLoad:
                mTitleText.setText(releaseText);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
                mTitleText.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Views change only when the flag actually flips, so repeated calls with the same value do
        // nothing; the method always returns true.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            View arrowView = mArrowView;
            if (noMoreData) {
                mTitleText.setText(nothingText);
                arrowView.setVisibility(GONE);
            } else {
                mTitleText.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Deprecated
    @Override
    public void setPrimaryColors(int... colors) {
        // Colors are applied only for the FixedBehind spinner style; with any other style the call
        // is ignored.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }
}
