/*
 * Builds item view holders for Tag rows, handing every holder the same click listener that was
 * given at construction.
 */
package com.iflytek.uvoice.res.scene.real;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

/**
 * 场景Item 创建工厂
 *
 */
public class CreateSceneRealItemHolderFactory implements RecyclerHolderFactory {
    /**
     * Stored as given, with no null check, and shared by every holder this factory makes.
     */
    private View.OnClickListener clickListener;

    public CreateSceneRealItemHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        // Delegates to the typed method, so callers of the raw interface still get a Tag holder.
        return createItemViewHolder(parent);
    }

    /**
     * 创建数据Item 处理器
     */
    public CommonRecyclerViewHolder<Tag> createItemViewHolder(ViewGroup parent) {
        return new CreateSceneRealItemViewHolder(parent,clickListener);
    }
}
