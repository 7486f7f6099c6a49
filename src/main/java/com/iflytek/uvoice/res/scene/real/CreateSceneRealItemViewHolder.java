/*
 * Shows one Tag as a scene card in a RecyclerView row: the holder inflates scene_item, keeps its
 * image, name and intro views, and gives each row the click listener passed in. onBindData fills
 * the views from the Tag, and onBindItem stores the Tag and its position on itemView before
 * calling the base class.
 */
package com.iflytek.uvoice.res.scene.real;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

/**
 * 场景Item
 *
 */
public class CreateSceneRealItemViewHolder extends CommonRecyclerViewHolder {
	private final SimpleDraweeView sceneImage;    //场景图片
	private final TextView sceneName;			  //场景名称
	private final TextView sceneDesc;
	public CreateSceneRealItemViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
		super(parent, R.layout.scene_item);
		sceneImage = itemView.findViewById(R.id.scene_image);
		sceneName = itemView.findViewById(R.id.scene_name);
		sceneDesc = itemView.findViewById(R.id.scene_desc);
		itemView.setOnClickListener(clickListener);
	}
	
	/**
	 * 绑定模型Item数据
	 */
	public void bindTag(Tag tag){
		// A blank icon skips the load, so the image view keeps whatever it showed before.
		if(StringUtils.isNotBlank(tag.getIcon())){
			ImageLoader.loadUrl(sceneImage, tag.getIcon());
		}
		sceneName.setText(tag.getTagName());
		sceneDesc.setText(tag.getTagIntro());
	}
	
	/**
	 * 绑定上点击事件监听
	 */
	protected void bindTagAt(Tag tag, int position) {
		// The Tag is keyed by the row view's own id and the position by adapter_item_position, so
		// both travel with the itemView that the listener receives.
		itemView.setTag(itemView.getId(), tag);	
		itemView.setTag(R.id.adapter_item_position, position);	
		super.onBindItem(tag, position);
	}
	
	/**
	 * 绑定原始数据
	 */
	@Override
	public void onBindData(Object data) {
		Tag tag = (Tag) data;
		bindTag(tag);	
	}
	
	/**
	 * 绑定点击事件
	 */
	@Override
	protected void onBindItem(Object data, int index) {
		Tag tag = (Tag) data;
		bindTagAt(tag, index);
	}
}
