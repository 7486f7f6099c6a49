/*
 * Shows a Scene as a card in a two-column grid. onBindData fills the image, name and intro, and
 * greys out and disables scenes numbered -1. onBindItem stores the Scene and its position on
 * itemView, removes the margin on one side depending on whether the position is odd or even, and
 * then calls the base onBindItem. The click listener is set once on itemView in the constructor.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

/**
 * 场景Item视图生成
 */
public class CreateSceneVirtualItemViewHolder extends CommonRecyclerViewHolder{
    private Context context;
    private View contentView;
    private final SimpleDraweeView sceneImage;    //场景图片
    private final TextView sceneName;              //场景名称
    private final TextView sceneDesc;
    public CreateSceneVirtualItemViewHolder(Context context, ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.scene_item);
        this.context = context;
        // The inner scene_item view, the one disabled and stripped of its background for scenes
        // numbered -1.
        contentView = itemView.findViewById(R.id.scene_item);
        sceneImage = itemView.findViewById(R.id.scene_image);
        sceneName = itemView.findViewById(R.id.scene_name);
        sceneDesc = itemView.findViewById(R.id.scene_desc);
        itemView.setOnClickListener(clickListener);
    }

    /**
     * 绑定场景Scene数据
     */
    public void bindScene(Scene scene){
        // Only a non-blank icon is loaded; otherwise the image view is left as it was.
        if(StringUtils.isNotBlank(scene.getIcon())){
            ImageLoader.loadUrl(sceneImage, scene.getIcon());
        }
        sceneName.setText(scene.getSceneName());
        sceneDesc.setText(scene.getSceneIntro());
        //场景编号为-1时置灰
        if(scene.getSceneNo()==-1){
            //禁用该条目点击
            contentView.setEnabled(false);
            sceneName.setTextColor(Color.parseColor("#c8c8c8"));
            sceneDesc.setTextColor(Color.parseColor("#c8c8c8"));
            // Resource id 0 removes the background.
            contentView.setBackgroundResource(0);
        }
    }

    /**
     * 绑定点击事件
     */
    protected void bindSceneAt(Scene scene,int position) {
        itemView.setTag(itemView.getId(), scene);
        itemView.setTag(R.id.adapter_item_position, position);
        // The cast requires the row's layout params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        //两列：奇数位去左边距，偶数位去右边距
        if (position%2==1){
            layoutParams.leftMargin=0;
        }else{
            layoutParams.rightMargin=0;
        }
        super.onBindItem(scene, position);
    }

    /**
     * 绑定原始数据
     */
    @Override
    public void onBindData(Object data) {
        Scene scene = (Scene) data;
        bindScene(scene);
    }

    /**
     * 绑定点击事件
     */
    @Override
    protected void onBindItem(Object data, int index) {
        Scene scene = (Scene) data;
        bindSceneAt(scene, index);
    }
}
