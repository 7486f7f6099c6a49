/*
 * Sets up the video dubbing screen: onCreateView inflates the layout, then onViewCreated finds the
 * content area, the create button and the list. It gives the list a vertical LinearLayoutManager,
 * turns off loading more, and registers the fragment itself as the button's click listener.
 */
package com.iflytek.uvoice.create.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 视频配音
 */

public class VideoCreateFragment extends BaseFragment implements View.OnClickListener {
    private XRecyclerView listView;
    private View contentLayout;
    private TextView createButton;
    private LinearLayoutManager layoutManager;
    private ViewStub queryFailedStub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videocreate_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(R.id.contentlayout);
        createButton = (TextView) view.findViewById(R.id.create_btn);
        listView = (XRecyclerView) view.findViewById(R.id.listview);
        // Uses the activity field inherited from BaseFragment as context; vertical and not
        // reversed, so items run from top to bottom.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // Changes in the adapter's content may change the list's size, so it re-measures instead
        // of assuming a fixed size.
        listView.setHasFixedSize(false);
        listView.setLayoutManager(layoutManager);
        // No load-more footer, so reaching the end of the list starts no further loading.
        listView.setLoadingMoreEnabled(false);
        listView.c();
        createButton.setOnClickListener(this);

        // Only the stub reference is kept; it is not inflated here.
        queryFailedStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity, and only the create button is checked.
        if (v == createButton) {
        }
    }
}
