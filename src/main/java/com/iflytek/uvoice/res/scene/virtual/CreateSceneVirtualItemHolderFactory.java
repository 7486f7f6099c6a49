/*
 * Builds item view holders for Scene cells, passing each one the context and click listener
 * captured at construction.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

/**
 * 新建场景Item 创建工厂
 */
public class CreateSceneVirtualItemHolderFactory implements RecyclerHolderFactory {
    private View.OnClickListener clickListener;
    /**
     * Held for the life of this factory and given to every holder it creates.
     */
    private Context context;
    public CreateSceneVirtualItemHolderFactory(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Object create(ViewGroup parent) {
        // Returns the typed holder through the raw interface method.
        return createItemViewHolder(parent);
    }

    /**
     * 创建数据Item 处理器
     */
    public CommonRecyclerViewHolder<Scene> createItemViewHolder(ViewGroup parent) {
        return new CreateSceneVirtualItemViewHolder(context,parent,clickListener);
    }
}
