/*
 * Produces a VideoTemplateHolder for each row, giving every holder the same click listener that
 * was passed when the factory was built.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.HolderFactory;
import com.iflytek.uvoice.common.ItemHolder;

class VideoTemplateHolderFactory implements HolderFactory {
    private final View.OnClickListener clickListener;
    VideoTemplateHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ItemHolder<VideoTemplate> create(ViewGroup parent) {
        // Each call inflates a new row view through the holder's constructor.
        return new VideoTemplateHolder(parent, clickListener);
    }
}
