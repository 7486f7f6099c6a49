/*
 * Binds one video template to a home-list row: a resized thumbnail, a nested list of its labels,
 * its usage count, duration, name, current price and struck-through earlier price. The constructor
 * inflates the row, caches its child views, sets the click listener and computes one fixed
 * thumbnail size from the screen width. onBindData fills the views for each template. bindItem
 * first stores the template and its position on the row view, then hands on to the base class.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;

import java.util.ArrayList;

/**
 * One instance is reused for many templates, so every view it sets is overwritten on each bind.
 */
class VideoTemplateHolder extends ItemHolder<VideoTemplate> {
    private final LinearLayoutForListView labelList;
    private final TextView itemCountView;
    private final TextView durationView;
    private final SimpleDraweeView pictureView;
    private final TextView nameView;
    private final TextView priceView;
    private final TextView deprecatedPriceView;
    private final ResizeOptions resizeOptions;
    /**
     * Shared by every label adapter this holder creates, mapping each Label item to rows from the
     * label layout.
     */
    private final ArrayList<TypeBinding<Label>> labelPresenters = new ArrayList<>();

    VideoTemplateHolder(final ViewGroup parent, View.OnClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_video_item, parent, false));
        // Lets code that holds only the row view get back to this holder through the untagged tag.
        itemView.setTag(this);
        pictureView = (SimpleDraweeView)itemView.findViewById(R.id.picture);
        labelList = (LinearLayoutForListView)itemView.findViewById(R.id.label_list);
        itemCountView = (TextView)itemView.findViewById(R.id.item_count);
        durationView = (TextView)itemView.findViewById(R.id.duration);
        nameView = (TextView)itemView.findViewById(R.id.video_name);
        priceView = (TextView)itemView.findViewById(R.id.price);
        deprecatedPriceView = (TextView)itemView.findViewById(R.id.deprecated_price);
        // Sets the strike-through flag on the view's own paint once, so every price this view
        // later shows is drawn crossed out.
        deprecatedPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        itemView.setOnClickListener(listener);
        labelPresenters.add(new TypeBinding<Label>(Label.class, new LabelHolderFactory(R.layout.fragment_home_video_item_label)));

        DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
        // picture size: two thirds of (half the screen width minus 40dp)
        int pictureWidth = displayMetrics.widthPixels / 2 - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, displayMetrics);
        // With a 1080 px wide screen at density 3, 40dp is 120 px, so 540 - 120 = 420 and 420 / 3
        // * 2 = 280, giving a 280 by 280 resize request.
        pictureWidth = (int)(pictureWidth / 3f * 2);
        resizeOptions = new ResizeOptions(pictureWidth, pictureWidth);
    }

    @Override
    protected void onBindData(final VideoTemplate recommendVideo) {
        ImageLoader.loadUrlResized(pictureView, recommendVideo.thumb_url, resizeOptions);
        // Each bind builds a fresh adapter over this template's labels, so labels from the
        // previous item are not carried over.
        labelList.setAdapter(new MultiTypeAdapter<>(recommendVideo.labels, labelPresenters));
        // Shows the used count followed by a fixed text suffix.
        itemCountView.setText(String.format("%s次制作", recommendVideo.used_times));
        durationView.setText(recommendVideo.getDurationStr());
        nameView.setText(recommendVideo.name);
        priceView.setText(recommendVideo.price_desc);
        deprecatedPriceView.setText(recommendVideo.price_desc_prediscount);
    }

    @Override
    protected void bindItem(VideoTemplate videoTemplate, int index) {
        // The template and position go into keyed tags before the base bind runs, so a listener
        // given only the clicked view can read which item and position it belongs to.
        itemView.setTag(itemView.getId(), videoTemplate);
        itemView.setTag(R.id.adapter_item_position, index);
        super.bindItem(videoTemplate, index);
    }
}
