/*
 * Builds BannerHolder rows for the home list and gives each one three listeners: one for banner
 * clicks and two for the robot and man dubbing entries in the same row. create satisfies the raw
 * RecyclerHolderFactory interface by delegating to createHolder, which returns the typed
 * CommonRecyclerViewHolder<BannerListData> without a cast.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

class BannerCategoryFactory implements RecyclerHolderFactory {

    private final View.OnClickListener bannerListener;
    private final View.OnClickListener manListener;
    private final View.OnClickListener robotListener;

    BannerCategoryFactory(View.OnClickListener bannerListener,
                          View.OnClickListener manListener,
                          View.OnClickListener robotListener) {
        this.bannerListener = bannerListener;
        this.manListener = manListener;
        this.robotListener = robotListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createHolder(parent);
    }

    public CommonRecyclerViewHolder<BannerListData> createHolder(ViewGroup parent) {
        return new BannerHolder(parent, bannerListener, manListener, robotListener);
    }
}
