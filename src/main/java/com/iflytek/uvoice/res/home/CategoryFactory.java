/*
 * Creates CategoryItemHolder instances for each Banner in the category RecyclerView, all sharing
 * one click listener. create delegates to the typed createHolder to satisfy the raw
 * RecyclerHolderFactory interface.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

class CategoryFactory implements RecyclerHolderFactory {

    private View.OnClickListener clickListener;

    CategoryFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createHolder(parent);
    }

    public CommonRecyclerViewHolder<Banner> createHolder(ViewGroup parent) {
        return new CategoryItemHolder(parent, clickListener);
    }
}
