/*
 * Binds an AudioSectionData to a two-tab RadioGroup above a two-page ViewPager and keeps the two
 * in sync in both directions. A checked tab moves the pager, and a selected page checks the tab at
 * the same index in tabIds. Each bind installs a new AudioPagerAdapter but restores the page that
 * was showing before.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.util.CollectionUtils;

class AudioSectionHolder extends CommonRecyclerViewHolder<AudioSectionData> {

    private final ViewPager pager;
    private final RadioGroup tabGroup;
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;

    /**
     * Index i is the tab for pager page i, so this array must keep the same length as
     * AudioPagerAdapter.getCount() for onPageSelected to stay in range.
     */
    private final int[] tabIds = new int[]{R.id.man_simple, R.id.robot_simple};

    AudioSectionHolder(ViewGroup parent, View.OnClickListener firstClickListener,
                       View.OnClickListener secondClickListener) {
        super(parent, R.layout.fragment_home_audio_simple);
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
        View root = itemView.findViewById(R.id.audio_simple_layout);
        tabGroup = (RadioGroup) root.findViewById(R.id.radio_group);
        // Both listener fields are set by their declarations, and field initializers run before
        // this constructor body, so they are non-null here.
        tabGroup.setOnCheckedChangeListener(checkChangeListener);
        pager = (ViewPager) root.findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onBindData(AudioSectionData data) {

        // With both lists empty only the pager is hidden; the tab group's visibility is left
        // unchanged.
        if(CollectionUtils.isEmpty(data.manWorks) && CollectionUtils.isEmpty(data.robotWorks)) {
            pager.setVisibility(View.GONE);
        } else {
            // Read before setAdapter replaces the adapter, then restored without animation, so a
            // user on page 1 stays on page 1 after a rebind.
            int currentTabIndex = pager.getCurrentItem();
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(
                    new AudioPagerAdapter(data, firstClickListener, secondClickListener)
            );
            pager.setCurrentItem(currentTabIndex, false);
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Checking the tab fires checkChangeListener, which sets the page that is
                    // already current. RadioGroup.check ignores an id that is already checked, so
                    // the round trip ends there.
                    tabGroup.check(tabIds[position]);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    private final RadioGroup.OnCheckedChangeListener checkChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any id other than man_simple goes to page 1, including -1 after the group is
                    // cleared.
                    if(checkedId == R.id.man_simple) {
                        pager.setCurrentItem(0);
                    } else {
                        pager.setCurrentItem(1);
                    }
                }
            };
}
