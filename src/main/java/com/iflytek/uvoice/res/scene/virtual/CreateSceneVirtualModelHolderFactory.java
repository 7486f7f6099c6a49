/*
 * Creates the holder for one whole CreateSceneVirtualData block, and that holder sets up its own
 * grid of Scene items. The context and click listener given here pass through it to every item.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

public class CreateSceneVirtualModelHolderFactory implements RecyclerHolderFactory {
    private final View.OnClickListener clickListener;
    private Context context;

    public CreateSceneVirtualModelHolderFactory(Context context,View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        // Raw interface entry point that delegates to the typed method below.
        return createModelViewHolder(parent);
    }

    /**
     * 创建模型数据Holder
     */
    public CommonRecyclerViewHolder<CreateSceneVirtualData> createModelViewHolder(ViewGroup parent) {
        return new CreateSceneVirtualModelViewHolder(context, parent, clickListener);
    }
}
