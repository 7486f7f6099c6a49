/*
 * Creates CategoryHolder rows bound to CategoryListData and gives each the shared click listener,
 * which CategoryHolder passes to its per-item CategoryFactory. create delegates to createHolder
 * for the raw interface.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

/**
 * 配音专题
 *
 */
class VideoFactory implements RecyclerHolderFactory {

    private View.OnClickListener clickListener;

    VideoFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createHolder(parent);
    }

    public CommonRecyclerViewHolder<CategoryListData> createHolder(ViewGroup parent) {
        return new CategoryHolder(parent, clickListener);
    }
}
