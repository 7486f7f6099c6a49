/*
 * Shows two audio/video tabs above a ViewPager whose pages are built from fragmentClasses by
 * ClazzFragmentStatePagerAdapter. onViewCreated finds the views, and onActivityCreated then
 * attaches the adapter and styles tab 0, so the pager exists before the adapter is set. Tapping a
 * tab moves the pager, and the pager's page-selected callback restyles the tabs, so clicks and
 * swipes share one styling path. Visibility changes and lazy load report page start or end through
 * SunflowerHelper.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.adapter.ClazzFragmentStatePagerAdapter;

import java.util.ArrayList;

public class AVSampleTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager vp;
    /**
     * The index in this array matches the pager position, which onTabClick and selectTab both rely
     * on.
     */
    private TextView[] tvTabs = new TextView[2];
    /**
     * Starts at -1 so the first selectTab(0) is not skipped by the equality check and the initial
     * styling is applied.
     */
    private int curIndex = -1;
    /**
     * This order sets the page order, with audio at position 0 and video at 1, matching tvTabs.
     */
    private final ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();

    public AVSampleTabFragment() {
        fragmentClasses.add(AudioTabFragment.class);
        fragmentClasses.add(VideoTabFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.av_tab_layout, container, false);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When shown it reports a start with one id; when hidden it reports an end with a second
        // id plus the start id.
        if (visible) {
            onFragmentShow();
            SunflowerHelper.onPageStart(activity, "0400000_06");
        } else {
            onFragmentHide();
            SunflowerHelper.onPageEnd(activity, "0400000_07", "0400000_06");
        }

    }

    @Override
    protected void onLazyLoad() {
        onFragmentShow();
        SunflowerHelper.onPageStart(activity, "0400000_06");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has assigned vp, so setAdapter has a pager to attach to.
        tryLazyLoad();
        selectTab(0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tvTabs[0] = (TextView) view.findViewById(R.id.tv_audiotab);
        tvTabs[1] = (TextView) view.findViewById(R.id.tv_videotab);

        for (int i = 0; i < tvTabs.length; i++) {
            tvTabs[i].setOnClickListener(this);
        }

        vp = (ViewPager) view.findViewById(R.id.pager);
        vp.addOnPageChangeListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        onTabClick(view);
    }

    /**
     * Matches the clicked view by identity against tvTabs and returns false for any other view,
     * leaving the pager unchanged. Styling happens later, when the pager reports the new page.
     */
    private boolean onTabClick(View view) {
        for (int i = 0; i < tvTabs.length; i++) {
            if (tvTabs[i] == view) {
                vp.setCurrentItem(i);
                if (i == 0) {
                    SunflowerHelper.onEvent(activity, "0400001_01");
                } else {
                    SunflowerHelper.onEvent(activity, "0400002_01");
                }
                return true;
            }
        }
        return false;
    }

    private void selectTab(int index) {
        // Skips repeated selections, such as onPageSelected for the page that is already styled.
        if (curIndex == index) return;
        curIndex = index;

        if (index == 0) {
            tvTabs[0].setTextColor(getResources().getColor(R.color.client_color));
            tvTabs[0].setBackgroundResource(R.drawable.av_tab_bg_left_sel);

            tvTabs[1].setTextColor(getResources().getColor(R.color.white));
            tvTabs[1].setBackgroundResource(R.drawable.av_tab_bg_right_nor);
        } else if (index == 1) {
            tvTabs[0].setTextColor(getResources().getColor(R.color.white));
            tvTabs[0].setBackgroundResource(R.drawable.av_tab_bg_left_nor);

            tvTabs[1].setTextColor(getResources().getColor(R.color.client_color));
            tvTabs[1].setBackgroundResource(R.drawable.av_tab_bg_right_sel);
        }
    }

    // Sets up the pager adapter with the audio and video tab fragments
    private void tryLazyLoad() {
        ClazzFragmentStatePagerAdapter adapter = new ClazzFragmentStatePagerAdapter(getChildFragmentManager(), getContext(), fragmentClasses);
        vp.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
