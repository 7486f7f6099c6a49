/*
 * Creates draft summary view holders, giving each one the context and the DraftClickListener this
 * factory was built with, so every holder reports draft taps to the same callback.
 */
package com.iflytek.uvoice.res.scene.draft;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

public class DraftHolderFactory implements RecyclerHolderFactory {

    private Context context;
    private CreateSceneDraftModelViewHolder.DraftClickListener listener;

    public DraftHolderFactory(Context context, CreateSceneDraftModelViewHolder.DraftClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object create(ViewGroup parent) {
        return createDraftHolder(parent);
    }

    /**
     * setListener runs before the holder is returned, so no holder is handed out without its
     * callback.
     */
    public CommonRecyclerViewHolder<SceneDraftModel> createDraftHolder(ViewGroup parent) {
        CreateSceneDraftModelViewHolder holder = new CreateSceneDraftModelViewHolder(context, parent);
        holder.setListener(listener);
        return holder;
    }
}
