/*
 * Binds a CreateSceneRealData to a vertical list. The constructor inflates the scene layout, hides
 * its title and registers one Tag item factory. Each bind then wraps the data's tags in a fresh
 * adapter that uses that factory. The click listener reaches every Tag row through the factory.
 */
package com.iflytek.uvoice.res.scene.real;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

/**
 * 用户创建配音首页数据 数据绑定处理器
 *
 */
public class CreateSceneRealModelViewHolder extends CommonRecyclerViewHolder<CreateSceneRealData> {
	private final RecyclerView recyclerView;
	/**
	 * Item factories keyed by class hash code: filled once in the constructor and reused by every
	 * adapter built in onBindData.
	 */
	private final SparseArray<RecyclerHolderFactory<Tag>> adapterFactories = new SparseArray<>();
	public CreateSceneRealModelViewHolder(Context context, ViewGroup parent, View.OnClickListener clickListener) {
		super(parent, R.layout.create_scene_virtual_layout);
		//绑定挂载item的容器View集
		View contentView = itemView.findViewById(R.id.create_scene_virtual_layout);
		contentView.findViewById(R.id.item_title).setVisibility(View.GONE);
		recyclerView =contentView. findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
		adapterFactories.put(Tag.class.hashCode(), new CreateSceneRealItemHolderFactory(clickListener));
	}
	
	/**
	 * 绑定数据
	 */
	@Override
	protected void onBindData(CreateSceneRealData data) {
		//创建适配器，绑定item数据
		if(data.tags != null){
			// A null tag list leaves any earlier adapter in place, while a non-null list, even an
			// empty one, replaces it.
			CommonRecyclerViewAdapter<Tag> adapter = new CommonRecyclerViewAdapter<>(data.tags, adapterFactories);
			recyclerView.setAdapter(adapter);
		}
	}	
}
