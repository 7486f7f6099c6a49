/*
 * Builds banner view holders for a recycler list, giving every holder the click listener passed in
 * at construction so taps on any banner page reach one shared handler.
 */
package com.iflytek.uvoice.res.scene.banner;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

public class BannerHolderFactory implements RecyclerHolderFactory {

    private final View.OnClickListener clickListener;

    public BannerHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createBannerHolder(parent);
    }


    /**
     * Typed variant that create delegates to.
     */
    public CommonRecyclerViewHolder<SceneBannerModel> createBannerHolder(ViewGroup parent) {
        return new CreateSceneBannerModelViewHolder(parent, clickListener);
    }
}
