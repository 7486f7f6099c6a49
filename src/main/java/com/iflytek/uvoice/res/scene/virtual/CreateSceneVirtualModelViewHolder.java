/*
 * Binds a CreateSceneVirtualData to a two-column grid inside the scene layout. The constructor
 * shows the title with fixed text and registers one Scene item factory. Each bind wraps the data's
 * scenes in a new adapter that uses that factory, so the context and click listener reach every
 * cell.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

/**
 * 首页模型数据绑定处理器
 */
public class CreateSceneVirtualModelViewHolder extends CommonRecyclerViewHolder<CreateSceneVirtualData> {
    private final RecyclerView recyclerView;
    private final SparseArray<RecyclerHolderFactory<Scene>> adapterFactories = new SparseArray<>();
    private Context context;
    public CreateSceneVirtualModelViewHolder(Context context, ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.create_scene_virtual_layout);
        this.context = context;
        //绑定挂载item的容器View集
        View contentView = itemView.findViewById(R.id.create_scene_virtual_layout);
        // The title TextView sits inside the item_title view, so it is looked up from there rather
        // than from the content view.
        TextView title = contentView.findViewById(R.id.item_title).findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("新建配音");
        recyclerView = contentView.findViewById(R.id.recyclerview);
        // Two cells per row, so three scenes fill one full row and half of a second.
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        adapterFactories.put(Scene.class.hashCode(), new CreateSceneVirtualItemHolderFactory(context,clickListener));
    }

    /**
     * 绑定数据
     */
    @Override
    protected void onBindData(CreateSceneVirtualData data) {
        //创建适配器，绑定item数据
        if(data.scenes != null){
            // Skipped when scenes is null, which keeps any earlier adapter, while an empty list
            // still installs an empty adapter.
            CommonRecyclerViewAdapter<Scene> adapter = new CommonRecyclerViewAdapter<>(data.scenes, adapterFactories);
            recyclerView.setAdapter(adapter);
        }
    }
}
