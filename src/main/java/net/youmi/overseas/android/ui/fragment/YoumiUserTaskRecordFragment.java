/*
 * Hosts two record lists, ongoing and rewarded, in a two-page ViewPager with a text tab for each.
 * Tab clicks and page swipes drive the same selection state: the chosen tab is marked selected and
 * drawn in the dark colour, the other unselected and grey. A tab click moves the pager, and the
 * pager's page-selected callback applies the same styling, so both paths arrive at one state.
 * initData builds both child fragments through the child fragment manager and starts on page 0
 * with the ongoing tab selected.
 */
package net.youmi.overseas.android.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseFragment;
import net.youmi.overseas.android.mvp.model.Constants;
import net.youmi.overseas.android.ui.adapter.VpAdapter;

public class YoumiUserTaskRecordFragment extends YoumiBaseFragment {

    public TextView tabOngoing;
    public TextView tabRewarded;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youmi_user_task_record;
    }

    @Override
    public void initViews(View rootView) {
        tabOngoing = rootView.findViewById(R.id.tv_ongoing);
        tabRewarded = rootView.findViewById(R.id.tv_rewarded);
        viewPager = rootView.findViewById(R.id.vp_record);
        tabOngoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected returns early, so the pager and the
                // colours are left untouched.
                if (tabOngoing.isSelected()) return;
                tabOngoing.setSelected(true);
                tabOngoing.setTextColor(getResources().getColor(R.color.youmi_black_21));
                tabRewarded.setSelected(false);
                tabRewarded.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                viewPager.setCurrentItem(0);
            }
        });
        tabRewarded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the ongoing handler, moving the pager to page 1.
                if (tabRewarded.isSelected()) return;
                tabRewarded.setSelected(true);
                tabRewarded.setTextColor(getResources().getColor(R.color.youmi_black_21));
                tabOngoing.setSelected(false);
                tabOngoing.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 means ongoing and any other position means rewarded, matching the
                // order the children are added in initData.
                if (position == 0) {
                    tabOngoing.setSelected(true);
                    tabOngoing.setTextColor(getResources().getColor(R.color.youmi_black_21));
                    tabRewarded.setSelected(false);
                    tabRewarded.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                } else {
                    tabRewarded.setSelected(true);
                    tabRewarded.setTextColor(getResources().getColor(R.color.youmi_black_21));
                    tabOngoing.setSelected(false);
                    tabOngoing.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        YoumiUserTaskRecordListFragment ongoing =
                YoumiUserTaskRecordListFragment.newInstance(Constants.ONGOING);
        YoumiUserTaskRecordListFragment rewarded =
                YoumiUserTaskRecordListFragment.newInstance(Constants.REWARDED);
        // The list order fixes the page indexes, ongoing at 0 and rewarded at 1, which the tab
        // handlers and the page listener depend on.
        ArrayList<Fragment> subFragments = new ArrayList<>();
        subFragments.add(ongoing);
        subFragments.add(rewarded);
        VpAdapter adapter = new VpAdapter(getChildFragmentManager(), subFragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The ongoing tab is styled directly here, without relying on the page listener for the
        // first page.
        tabOngoing.setSelected(true);
        tabOngoing.setTextColor(getResources().getColor(R.color.youmi_black_21));
    }

}
