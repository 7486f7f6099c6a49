/*
 * Produces a WorksSimpleHolder for each row, passing the item click listener, the "more" click
 * listener and the span count fixed at construction to every holder it creates.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.HolderFactory;
import com.iflytek.uvoice.common.ItemHolder;

class WorksHolderFactory implements HolderFactory {
    private final int spanCount;
    private View.OnClickListener clickListener;
    private View.OnClickListener moreClickListener;

    WorksHolderFactory(View.OnClickListener clickListener, View.OnClickListener moreClickListener, int spanCount) {
        this.clickListener = clickListener;
        this.moreClickListener = moreClickListener;
        this.spanCount = spanCount;
    }

    @Override
    public ItemHolder<Works> create(ViewGroup parent) {
        // The same listener objects and span count go to every holder, so all rows share them.
        return new WorksSimpleHolder(parent, clickListener, moreClickListener, spanCount);
    }
}
