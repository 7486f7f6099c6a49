/*
 * Shows audio samples as one ViewPager page per tag, with the tab bar bound to the pager. Tags
 * come from a TagsListRequest, sent on the first lazy load or on a tap on the failure view.
 * onResponse matches each reply against the single pending request, copies the tags, rebuilds the
 * adapter and caches the result. When loading fails and no tags are held yet, a failure view
 * inflated once from a ViewStub replaces the content.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.TagsListRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.adapter.AudioFragmentStatePagerAdapter;
import com.iflytek.uvoice.util.CollectionUtils;

import java.util.ArrayList;

/**
 * 
 * @ClassName: AudioTabFragment
 * @Description: 音频页fragment，每个分类标签一页音频样例
 * 
 */
public class AudioTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, HttpCallback {

    // 音频样例分类的标签类型
    private static final int TAG_TYPE_AUDIO = 4;

    private View userServerButton;          // 用户服务按钮
    private ViewPager viewPager;            // 滑动view
    private View contentView;               // 内容view
    private View emptyView;                 // 加载失败视图
    private TextView emptyText;             // 加载失败提示
    private ViewStub failedViewStub;        // 服务器加载失败

    /**
     * The only pending request; it is set to null once its reply or cancel is handled, so replies
     * to an older request fail the identity check in onResponse.
     */
    private TagsListRequest tagsRequest;
    /**
     * Kept across view recreation; while it is empty, canLazyLoad stays true and failures show the
     * empty view.
     */
    private ArrayList<Tag> tags;

    private void showEmptyState(boolean show, boolean isNetError) {
        if (show) {
            inflateEmptyView();
            if (emptyText != null && emptyView != null) {
                if (isNetError) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                // Inside the null check, so if the stub was missing and no view was inflated, the
                // content stays as it is.
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void inflateEmptyView() {
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            // A ViewStub can be inflated only once, so it is dropped here and emptyView alone
            // marks that the inflation happened.
            failedViewStub = null;
        }
    }

    private void showTabPages() {
        // With no tags, any existing adapter is left in place; otherwise each call builds a fresh
        // adapter over the current list.
        if (!CollectionUtils.isEmpty(tags)) {
            AudioFragmentStatePagerAdapter adapter = new AudioFragmentStatePagerAdapter(
                    getChildFragmentManager(), getContext(), tags);
            viewPager.setAdapter(adapter);
        }
    }

    private void cancelTagsRequest() {
        if (tagsRequest != null) {
            tagsRequest.cancel();
            tagsRequest = null;
        }
    }

    private void loadTags(boolean showLoading) {
        // Cancels any earlier request first, so only one request is in flight and the old reply is
        // ignored.
        cancelTagsRequest();
        tagsRequest = new TagsListRequest(TAG_TYPE_AUDIO, this);
        tagsRequest.send(activity);
        if (showLoading) {
            showLoadingDialog(true, -1, 0);
        }
    }

    @Override
    public void onResponse(HttpResponse2 result, int errorType) {
        // Runs before the identity check, so the dialog closes even for a stale reply.
        dismissLoading();
        if (result != null && result.getHttpRequest() == tagsRequest) {
            tagsRequest = null;
            // Error types 1 and 2 get the network-failure text, and tabs that are already loaded
            // stay visible instead of being replaced.
            if (errorType == 1 || errorType == 2) {
                if (CollectionUtils.isEmpty(tags)) {
                    showEmptyState(true, true);
                }
            } else {
                TagsRequestResult tagsResult = (TagsRequestResult) result;
                if (tagsResult.requestSuccess() && tagsResult.size() > 0) {
                    showEmptyState(false, false);
                    // Copied into a new list, so later changes to the result's list do not reach
                    // the pager data.
                    tags = new ArrayList<Tag>(tagsResult.tags);
                    showTabPages();
                    AppCache.saveAudioTabs(tagsResult);
                } else if (CollectionUtils.isEmpty(tags)) {
                    showEmptyState(true, false);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    @Override
    protected boolean canLazyLoad() {
        // Lazy loading repeats only until tags have been loaded once.
        return CollectionUtils.isEmpty(tags);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // No loading dialog is shown on the automatic first load; only a retry tap passes true.
        loadTags(false);
        onFragmentShow();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a dialog tagged 0 cancels the request; tagsRequest is then null, so its later reply
        // is ignored.
        if (((LoadingDialog) dialog).getTag() == 0) {
            cancelTagsRequest();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == userServerButton) {
            new CustomerServiceDialog(activity, "").show();
        } else if (v == emptyView) {
            loadTags(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videotab, container, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.contentlayout);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.horscrollview);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        failedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        userServerButton = view.findViewById(R.id.rl_user_server);
        userServerButton.setOnClickListener(this);
        // Rebuilds the pages from tags already held when the view is recreated, without sending a
        // new request.
        showTabPages();
    }

    @Override
    public void onDestroy() {
        // Cancelled and cleared, so any reply that still arrives fails the identity check.
        cancelTagsRequest();
        super.onDestroy();
    }
}
