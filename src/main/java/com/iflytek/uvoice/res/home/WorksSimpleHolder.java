/*
 * Shows one works entry with a cover picture, title, speaker avatar and name, a play button, a row
 * of label chips and a VIP badge. The constructor wires the play and row click listeners and
 * prepares the single Label binding for a nested label adapter. onBindData refills the labels and
 * sets the texts and images. bindItem tags the row and the play button with the item and its
 * positions, then calls the base class.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.util.VipHelper;

import java.util.ArrayList;

/**
 * 作品item
 *
 */
class WorksSimpleHolder extends ItemHolder<Works> {

    /**
     * The pager page this holder belongs to. It is fixed at construction and copied onto the play
     * button's tags on every bind.
     */
    private final int pagerPosition;
    private final SimpleDraweeView picture;
    private final SimpleDraweeView avatar;
    private final TextView title;
    private final TextView userName;
    private final PlayButton playButton;

    private final LinearLayoutForListView labelList;
    private final TextView vipBadge;
    private final RoundBackgroundHelper vipHelper;

    /**
     * Holds one TypeBinding, which maps Label items to holders inflated from the label layout.
     */
    private final ArrayList<TypeBinding<Label>> labelItems = new ArrayList<>();

    WorksSimpleHolder(ViewGroup parent, View.OnClickListener onPlayClick,
                      View.OnClickListener onItemClick, int pagerPosition) {
        // Inflated with attachToRoot false, so the view takes the parent's layout params without
        // being attached here.
        super(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_home_audio_simple_item, parent, false));
        this.pagerPosition = pagerPosition;
        picture = (SimpleDraweeView) itemView.findViewById(R.id.picture);
        title = (TextView) itemView.findViewById(R.id.title);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        playButton = (PlayButton) itemView.findViewById(R.id.play_btn);
        playButton.setPlayStatusIcon(R.drawable.list_play_start);
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        playButton.setContentSizeDp(30);
        playButton.setOnClickListener(onPlayClick);

        itemView.setOnClickListener(onItemClick);

        labelList = (LinearLayoutForListView) itemView.findViewById(R.id.label_list);
        vipBadge = (TextView) itemView.findViewById(R.id.user_vip);
        labelItems.add(new TypeBinding<>(Label.class,
                new LabelHolderFactory(R.layout.fragment_home_audio_simple_item_lable)));
        vipHelper = new RoundBackgroundHelper(itemView.getContext());
    }

    @Override
    public void onBindData(Works data) {
        // The label adapter is created on the first bind and reused afterwards. A recycled holder
        // therefore clears and refills the same list.
        MultiTypeAdapter labelAdapter = (MultiTypeAdapter) labelList.getAdapter();
        if(labelAdapter == null) {
            labelList.setAdapter(labelAdapter = new MultiTypeAdapter<>(null, labelItems));
        } else {
            labelAdapter.getItems().clear();
        }

        // When there are no labels, the list stays cleared, so stale labels from the previous
        // works are not shown after the refresh below.
        if(!CollectionUtils.isEmpty(data.labels)) {
            labelAdapter.getItems().addAll(data.labels);
        }
        labelAdapter.notifyDataSetChanged();
        // 作品是 VIP 作品，则增加作品标识
        if(VipHelper.isWorksVip(data)) {
            // The badge text and its ARGB color are handed to the helper, which draws the rounded
            // background.
            vipHelper.setBackgroundAndText(vipBadge,"VIP免费", 0xFF59C943);
        }

        ImageLoader.loadUrl(picture, data.img_url);
        title.setText(data.works_name);
        ImageLoader.loadUrl(avatar, data.speaker_img_url);
        userName.setText(data.speaker_name);
    }

    @Override
    protected void bindItem(Works item, int position) {
        // Click listeners receive only the View. These tags let them find the Works and its
        // position, and for the play button also the pager page.
        itemView.setTag(itemView.getId(), item);
        itemView.setTag(R.id.adapter_item_position, position);
        //-- 播放按钮
        playButton.setTag(playButton.getId(), item);
        playButton.setTag(R.id.adapter_pager_position, pagerPosition);
        playButton.setTag(R.id.adapter_item_position, position);

        super.bindItem(item, position);
    }
}
