/*
 * Creates VideoHolder rows and hands each the template click listener and the more-button
 * listener. create returns the holder as Object to satisfy the raw RecyclerHolderFactory
 * interface. createHolder exposes the typed CommonRecyclerViewHolder<VideoListData>.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

/**
 * 视频配音专题
 *
 */
class VideoHolderFactory implements RecyclerHolderFactory {

    private final View.OnClickListener clickListener;
    private final View.OnClickListener moreListener;

    VideoHolderFactory(View.OnClickListener clickListener,
                       View.OnClickListener moreListener) {
        this.clickListener = clickListener;
        this.moreListener = moreListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createHolder(parent);
    }

    public CommonRecyclerViewHolder<VideoListData> createHolder(ViewGroup parent) {
        return new VideoHolder(parent, clickListener, moreListener);
    }
}
