/*
 * Shows VideoTemplate items in a RecyclerView as cards with a thumbnail, name, usage count,
 * current and pre-discount price, duration, category and labels. onCreateViewHolder inflates the
 * card into a VideoSampleViewHolder, and onBindViewHolder delegates to bindHolder, which fills the
 * card and sends card clicks to OnVideoClickListener. Thumbnails are square at half the screen
 * width, and the side divider alternates with position parity, which lays the cards out for two
 * per row.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoSampleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<VideoTemplate> videos;
    private OnVideoClickListener listener;
    private RoundBackgroundHelper labelHelper;
    
    /**
     * The context is used as given, with no null fallback, and the list is held by reference.
     */
    public VideoSampleAdapter(Context context, List<VideoTemplate> videos, VideoSampleAdapter.OnVideoClickListener listener){
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        labelHelper = new RoundBackgroundHelper(context);
    }
    /**
     * Turns milliseconds into minutes:seconds. The value is truncated to whole seconds and then
     * split into minutes and seconds. Seconds are zero-padded to two digits and minutes are not.
     * For example, 75500 ms becomes 75 s, which splits into 1 and 15 and prints "1:15". 5000 ms
     * gives "0:05", and 754000 ms gives "12:34".
     */
    private String formatDuration(long duration) {
        int seconds = (int) (duration / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        StringBuffer buffer = new StringBuffer();
        if (minutes > 9) {
            buffer.append(minutes);
        } else {
            buffer.append(minutes);
        }
        buffer.append(":");
        if (seconds > 9) {
            buffer.append(seconds);
        } else {
            buffer.append("0").append(seconds);
        }
        return buffer.toString();
    }

    /**
     * 绑定标签布局
     * @param labels
     */
    private void bindLabels(ArrayList<Label> labels, LinearLayout parent){
        // Works like SampleAdapter.bindLabels, but with this adapter's helper. Children are hidden
        // and then reused in order for as many labels as there are children. Null or empty labels
        // return before any child is touched.
        if(labels == null || labels.isEmpty()){
            return ;
        }

        List<TextView> tvs = new ArrayList<TextView>();
        for(int i = 0; i < parent.getChildCount(); i++){
            TextView tv = (TextView)parent.getChildAt(i);
            tv.setVisibility(View.GONE);
            tvs.add(tv);
        }

        int size = labels.size();
        for(int i = 0; i < size; i++){
            if(i >= tvs.size()){
                break;
            }
            Label l = labels.get(i);
            tvs.get(i).setVisibility(View.VISIBLE);
            tvs.get(i).setText(l.text);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Drawable background = labelHelper.createDrawable(l.rgb);
                tvs.get(i).setBackground(background);
            } else {
                tvs.get(i).setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
            }

        }
    }
    public VideoSampleViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the root's layout_width and layout_height attributes from
        // the XML are not turned into layout params here.
        View v = View.inflate(context,R.layout.item_video_layout,null);
        VideoSampleViewHolder holder = new VideoSampleViewHolder(v);
        return holder;
    }

    /**
     * A null holder or a null item returns early without touching the card's views.
     */
    public void bindHolder(VideoSampleViewHolder holder, final int position){
        if(holder == null){
            return ;
        }
        final VideoTemplate video = videos.get(position);
        if(video == null){
            return ;
        }

        //横向间距
        if(position % 2 == 0){
            // Even positions hide the left divider and show the right one, and odd positions do
            // the reverse. For example, position 0 shows the right divider and position 1 shows
            // the left.
            holder.leftDivider.setVisibility(View.GONE);
            holder.rightDivider.setVisibility(View.VISIBLE);
        }else{
            holder.leftDivider.setVisibility(View.VISIBLE);
            holder.rightDivider.setVisibility(View.GONE);
        }

        //小图，宽高均为屏幕宽度的一半
        ViewGroup.LayoutParams cparams = holder.thumbImg.getLayoutParams();
        // Both sides are set to half the display width in pixels, so a 1080 px wide screen gives a
        // 540 by 540 thumbnail. The params are set back with setLayoutParams so the new size is
        // applied.
        cparams.height = cparams.width = holder.thumbImg.getResources().getDisplayMetrics().widthPixels / 2;
        holder.thumbImg.setLayoutParams(cparams);
        ImageLoader.loadUrl(holder.thumbImg, video.thumb_url);

        //名称
        holder.nameText.setText(video.name);

        //次数
        holder.countText.setText(String.format("%s次制作", video.formatUsedTimes()));
        //金额
        holder.realAmountText.setText(video.price_desc);
        // The struck-through original price is shown only when a current price exists and differs
        // from the pre-discount one. Otherwise the text is cleared so a recycled card shows none.
        if(StringUtils.isNotBlank(video.price_desc) && !video.price_desc.equals(video.price_desc_prediscount)){
            holder.sourceAmountText.setText(video.price_desc_prediscount);
        }else{
            holder.sourceAmountText.setText("");
        }

        //时长
        holder.durationText.setText(formatDuration(video.video_duration));

        //分类
        if(StringUtils.isNotBlank(video.category_name)){
            // The category name is wrapped in 【】 brackets, and the text is cleared when the name
            // is blank.
            holder.categoryText.setText("【"+video.category_name+"】");
        }else{
            holder.categoryText.setText("");
        }

        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item and position are captured at bind time.
                    listener.onVideoClick(video, position);
                }
            }
        });

        // The layout is shown only when labelSize reports at least one label, and hidden
        // otherwise.
        if(video.labelSize() > 0){
            holder.labelLayout.setVisibility(View.VISIBLE);
            bindLabels(video.labels, holder.labelLayout);
        }else{
            holder.labelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike SampleAdapter.setWorks, this always notifies, even when given the same list.
     */
    public void setVideos(ArrayList<VideoTemplate> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero cards.
        return videos!=null && !videos.isEmpty() ? videos.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoSampleViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnVideoClickListener {
        void onVideoClick(VideoTemplate video, int position);
    }

    /**
     * An inner class, so each holder belongs to an adapter instance. Its private fields are still
     * readable by bindHolder because both are inside the same outer class.
     */
    public class VideoSampleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumbImg;
        private TextView nameText;
        private TextView realAmountText;
        private TextView sourceAmountText;;
        private TextView countText;
        private TextView durationText;
        private TextView categoryText;
        private LinearLayout labelLayout;
        private View leftDivider;
        private View rightDivider;

        public VideoSampleViewHolder(View itemView) {
            super(itemView);
            thumbImg = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            realAmountText = (TextView) itemView.findViewById(R.id.real_amount);
            sourceAmountText = (TextView) itemView.findViewById(R.id.source_amount);
            // setFlags replaces all paint flags, leaving exactly strike-through and anti-alias, so
            // the original price is drawn crossed out.
            sourceAmountText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            leftDivider = itemView.findViewById(R.id.left_divider);
            rightDivider = itemView.findViewById(R.id.right_divider);
            categoryText = (TextView) itemView.findViewById(R.id.category);
        }
    }
}
