/*
 * Shows a titled grid of video templates with a "more" button wired to its own listener. The
 * binding list holds one VideoTemplateHolderFactory, added once in the constructor. Each bind with
 * templates creates a new MultiTypeAdapter over that list, and an empty template list hides the
 * grid.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;
import com.iflytek.uvoice.util.CollectionUtils;

import java.util.ArrayList;

/**
 * 视频配音专题
 *
 */
class VideoHolder extends CommonRecyclerViewHolder<VideoListData> {

    private final GridView gridView;

    /**
     * Shared by every adapter this holder creates; it is filled once in the constructor and not
     * changed afterwards.
     */
    private final ArrayList<TypeBinding<VideoTemplate>> templateFactories = new ArrayList<>();

    VideoHolder(ViewGroup parent, View.OnClickListener clickListener,
                View.OnClickListener moreListener) {
        super(parent, R.layout.fragment_home_video);

        itemView.findViewById(R.id.more).setOnClickListener(moreListener);
        View videoLayout = itemView.findViewById(R.id.video_layout);
        TextView videoTitle = (TextView) videoLayout
                .findViewById(R.id.item_title).findViewById(R.id.title);
        videoTitle.setText("视频合成配音");

        gridView = (GridView) videoLayout.findViewById(R.id.gridview);

        templateFactories.add(new TypeBinding<>(VideoTemplate.class,
                new VideoTemplateHolderFactory(clickListener)));
    }

    @Override
    public void onBindData(VideoListData data) {
        // 多模板视频专题
        if(!CollectionUtils.isEmpty(data.templates)) {
            gridView.setVisibility(View.VISIBLE);
            MultiTypeAdapter adapter = new MultiTypeAdapter<>(
                    data.templates, templateFactories
            );
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }
}
