/*
 * Lists speakers in a RecyclerView, each cell showing an avatar, a name and a style, and passes
 * taps to an OnSpeakerItemClickListener. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindItem, which set each cell's width from the screen width before filling it
 * from the Speaker list.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;

import java.util.List;

public class InnerSpeakerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Speaker> speakers;

    private OnSpeakerItemClickListener listener;

    public InnerSpeakerAdapter(Context context, List<Speaker> speakers) {
        this.context = context;
        this.speakers = speakers;
    }

    public InnerSpeakerViewHolder createHolder(ViewGroup parent, int viewType) {
        return new InnerSpeakerViewHolder(View.inflate(context, R.layout.item_speaker_layout, null));
    }

    public List<Speaker> getSpeakers() {
        return speakers;
    }

    /**
     * Width is the screen width minus a 36 dp margin, times 4/11. On a 1080 px screen with the
     * margin at 108 px, (1080 - 108) * 4 / 11 = 3888 / 11 = 353 px after integer division. Only
     * the width changes; the height stays as inflated.
     */
    private void adjustItemWidth(InnerSpeakerViewHolder holder) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int itemHorMargin = DensityUtils.dip2px(36.0F, context);

        int itemWidth = (screenWidth - itemHorMargin) * 4 / 11;

        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.width = itemWidth;
    }

    /**
     * The click listener captures this row's Speaker and position; a null entry skips both filling
     * the cell and attaching the listener.
     */
    public void bindItem(InnerSpeakerViewHolder holder, final int position) {
        if (holder != null) {
            // adjust item width
            adjustItemWidth(holder);

            final Speaker speaker = this.speakers.get(position);
            if (speaker != null) {
                ImageLoader.loadUrl(holder.avatar, speaker.img_url);
                holder.nameText.setText(speaker.speaker_name);
                holder.styleText.setText(speaker.speaker_style);

                // set item click listener
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InnerSpeakerAdapter.this.listener != null) {
                            InnerSpeakerAdapter.this.listener.onItemClick(speaker, position);
                        }
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(OnSpeakerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than throwing.
        return this.speakers != null ? this.speakers.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((InnerSpeakerViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup, position);
    }

    /**
     * Looks up the four child views once per inflated cell so that binding does no view searches.
     */
    public class InnerSpeakerViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout container;
        private final SimpleDraweeView avatar;
        private final TextView nameText;
        private final TextView styleText;

        public InnerSpeakerViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_header);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            styleText = (TextView) itemView.findViewById(R.id.tv_style);
        }
    }


    /**
     * Receives the tapped Speaker and its adapter position.
     */
    public interface OnSpeakerItemClickListener {
        void onItemClick(Speaker speaker, int position);
    }
}
