/*
 * Shows a video section with two fixed tabs over a ViewPager, and can swap it for a failure view.
 * Lazy loading posts a runnable through AppCache that sends message 100001 to the handler, and the
 * handler builds the pager adapter from the tag list. A program query response either shows
 * content, rebuilds the pager and caches the result, or shows an error view inflated on demand
 * from a ViewStub. Tab, page and visibility changes report statistics through SunflowerHelper.
 * onViewCreated must run first, because it finds the views that the other methods use.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Tag;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.res.adapter.VideoFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: VideoTabFragment
 * @Description: 视频页fragment
 * 
 */
public class VideoTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, HttpCallback {
    private View userServerButton;              // 用户服务按钮
    private ViewPager viewPager;            // 滑动view

    // 内容view
    private View contentView;
    // 加载失败视图
    private View emptyView;
    // 加载失败提示
    private TextView emptyText;
    // 服务器加载失败
    private ViewStub failedViewStub;
    private ProgQryRequest progRequest;
    
    private ArrayList<Tag> tags;

    /**
     * Seeds exactly two tags; their count bounds the positions showTabPage accepts and the checked
     * ids that get logged.
     */
    public VideoTabFragment() {        
        tags = new ArrayList<Tag>();
        Tag tag = new Tag();
        tag.setTagName("个人视频");
        tags.add(tag);
        tag = new Tag();
        tag.setTagName("企业视频");
        tags.add(tag);
    }
    
    /**
     * When shown, the failure view is inflated first if needed, and the message depends on
     * isNetError. If the stub was never found, emptyView stays null and the content stays visible.
     */
    private void showEmptyState(boolean show, boolean isNetError) {
        if(show) {
            tryLazyLoad();
            if(emptyText != null && emptyView != null) {
                if(isNetError) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            if(emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Position is only range-checked: with two tags, 0 or 1 rebuild the adapter from the whole
     * list and 2 does nothing. The position does not pick the page.
     */
    private void showTabPage(int position) {
        if(tags != null && tags.size() > 0 && position >= 0
                && position < tags.size()) {
            VideoFragmentStatePagerAdapter adapter = new VideoFragmentStatePagerAdapter(getChildFragmentManager(), 
                    getContext(), tags);
            viewPager.setAdapter(adapter);
        }
    }
    
    /**
     * A ViewStub can be inflated only once, so clearing failedViewStub and checking emptyView
     * keeps this to a single inflation.
     */
    private void tryLazyLoad() {
        // 初始化界面
        if(emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Posted from the runnable in onLazyLoad, so the pager is built when the handler
            // processes the message.
            case 100001 :
                showTabPage(0);
                break;

            default :
                break;
        }
    }

    @Override
    public void onResponse(HttpResponse2 result, int errorType) {
        dismissLoading();
        // The identity check ignores responses to any request other than progRequest.
        if(result != null && result.getHttpRequest() == progRequest) {
            // Error types 1 and 2 both show the network-failure text; any other value is treated
            // as a finished query and cast to ProgQryResult.
            if(errorType == 1) {
                
                showEmptyState(true, true);
                
            } else if(errorType == 2) {
                
                showEmptyState(true, true);
                
            } else {
                ProgQryResult qryResult = (ProgQryResult) result;
                // Content appears only when the request succeeded with at least one item; an empty
                // success shows the retry text instead.
                if(qryResult.requestSuccess() && qryResult.size() > 0) {
                    showEmptyState(false, false);
                    showTabPage(0);
                    AppCache.saveVideoProgram(qryResult);
                } else {
                    showEmptyState(true, false);
                }
            }
        }
    }
    
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // The start and end calls pair on page id 0600000_06.
        if(isVisibleToUser) {
            onFragmentShow();
            // 页面统计
            SunflowerHelper.onPageStart(activity, "0600000_06");
        } else {
            onFragmentHide();
            // 页面统计
            SunflowerHelper.onPageEnd(activity, "0600000_07",
                    "0600000_06");
        }
    }
    
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // The adapter is not built here; it waits for message 100001 to reach onHandlerMessage.
        AppCache.post(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(100001);
            }

        });

        // Lazy loading also counts as a page start, the same as becoming visible.
        onFragmentShow();
        // 页面统计
        SunflowerHelper.onPageStart(activity, "0600000_06");
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is used directly as the pager index, so the radio ids must equal the page
        // indices.
        viewPager.setCurrentItem(checkedId);
        
        // The event is logged only when checkedId is below the tag count, carrying the tag name
        // and index.
        if (tags != null && tags.size() > checkedId) {
            Tag tag = tags.get(checkedId);
            if (tag != null) {
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("c_n", tag.getTagName());
                dataMap.put("i", String.valueOf(checkedId));

                SunflowerHelper.onEvent(getContext(),
                        "0600003_01",
                        dataMap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the user service button opens the customer service dialog; other clicks do nothing.
        if (v == userServerButton) {
            new CustomerServiceDialog(activity, "").show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds it to the container.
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
        // Every page selection logs the same event, whatever the position.
        SunflowerHelper.onEvent(getContext(), "0600004_02");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.contentlayout);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.horscrollview);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The stub stays in the layout until tryLazyLoad inflates it on the first failure.
        failedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        viewPager.addOnPageChangeListener(this);
        // Once an adapter is set, the tab titles are taken from it.
        tabLayout.setupWithViewPager(viewPager);
        userServerButton = view.findViewById(R.id.rl_user_server);
        userServerButton.setOnClickListener(this);
    }
}
