/*
 * Creates AudioSectionHolder rows for a recycler list and hands each the same two click listeners,
 * which the holder passes on to AudioPagerAdapter as its man and robot listeners. create returns
 * Object for the raw RecyclerHolderFactory interface by delegating to the typed createHolder.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

class AudioSectionHolderFactory implements RecyclerHolderFactory {

    private View.OnClickListener firstListener;
    private View.OnClickListener secondListener;

    AudioSectionHolderFactory(View.OnClickListener firstListener,
                              View.OnClickListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createHolder(parent);
    }

    public CommonRecyclerViewHolder<AudioSectionData> createHolder(ViewGroup parent) {
        return new AudioSectionHolder(parent, firstListener, secondListener);
    }
}
