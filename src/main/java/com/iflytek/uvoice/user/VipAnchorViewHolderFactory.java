/*
 * Builds Speaker view holders for a recycler list, passing each one the click listener given at
 * construction.
 */
package com.iflytek.uvoice.user;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

public class VipAnchorViewHolderFactory implements RecyclerHolderFactory{

    /**
     * Shared by every holder this factory creates.
     */
    private View.OnClickListener clickListener;
    public VipAnchorViewHolderFactory(View.OnClickListener listener){
        clickListener=listener;
    }

    @Override
    public Object create(ViewGroup parent) {
        // Delegates to createAnchorViewHolder, which returns the typed holder for callers needing
        // CommonRecyclerViewHolder<Speaker>.
        return createAnchorViewHolder(parent);
    }

    public CommonRecyclerViewHolder<Speaker> createAnchorViewHolder(ViewGroup parent){
        return new VipAnchorViewHolder(parent,clickListener);
    }
}
