/*
 * Shows a two-column grid of video templates under a carousel of banners, with pull-to-refresh and
 * paging. On the first lazy load, cached templates and banners are read through AppCache and
 * handed to the handler as MSG_UPDATE_UI, which renders them and, on a first load, schedules
 * hideRefreshRunnable. Pull-to-refresh sends a banner request and a page-0 template request. The
 * list's loading listener pages through later results with pageIndex + 1. onResponse routes each
 * reply by comparing its request object with the three request fields, and successful results are
 * cached under the tag name and saved in instance state.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.VideoTemplatesRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.res.adapter.VideoSampleAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: VideoSampleFragment
 * @Description: 本地资源页 视频样例tab fragment
 * 
 */
public class VideoSampleFragment extends BaseFragment implements View.OnClickListener, HttpCallback, FlipperListener, VideoSampleAdapter.OnVideoClickListener, XRecyclerView.LoadingListener, PtrHandler {

    /**
     * Handled in onHandlerMessage; sent after the cache read in onLazyLoad, and from
     * onActivityCreated when earlier results are already in memory.
     */
    private static final int MSG_UPDATE_UI = 100010;
    /**
     * Sent 5000 ms after showBanners when there is more than one banner, so auto flipping starts
     * one flip interval after the images are bound.
     */
    private static final int MSG_SHOW_BANNERS = 100020;
    
    /**
     * The grid built in onViewCreated; bannerView is passed to it in handleBannerResult.
     */
    private XRecyclerView videoList; // 网格列表视图
    private View emptyView;         // 加载失败视图
    private TextView emptyText;
    /**
     * Inflated at most once by inflateEmptyView, then set to null so later calls reuse emptyView.
     */
    private ViewStub failedViewStub;
    
    private PtrClassicFrameLayout refreshFrame; 
    
    /**
     * Read from the fragment arguments; its name keys both caches and the analytics maps, and the
     * request methods do nothing while it is null.
     */
    private Tag tag;
    /**
     * onResponse matches replies to this field and the two below by identity, so a request that
     * was cancelled and nulled no longer matches and its late reply is dropped.
     */
    private VideoTemplatesRequest refreshRequest;
    private VideoTemplatesRequest loadMoreRequest;
    private BannersRequest bannerRequest;
    
    /**
     * Holds every loaded page: a refresh replaces it, and a load-more appends to it. It is cached
     * and saved in instance state.
     */
    private VideoTemplatesRequestResult videoTemplateResult;
    /**
     * Assigned from every banner reply, failed ones included; showEmptyState checks its size to
     * decide whether the list must stay visible.
     */
    private Banners_qryResult bannerResult;
    
    private VideoSampleAdapter adapter; 
    
    private View bannerView;
    
    /** 轮播广告栏 **/
    private View bannerLayout;
    private EnViewFlipper bannerFlipper;    // 轮播广告
    /** 轮播指示点 **/
    private LinearLayout dotsLayout;
    /**
     * One dot per banner, capped at MAX_DOTS; set to null when there is only a single banner.
     */
    private ImageView[] dotViews;
    
    /**
     * Decode size for banner images, computed once in initBannerFlipper.
     */
    private ResizeOptions bannerResizeOptions;
    /**
     * Gates canLazyLoad and the retryLoad call in MSG_UPDATE_UI; onCreate clears it when a
     * template result was restored.
     */
    private boolean firstLoad = true;
    
    // 上下文相关变量
    private static final String _INSTANCE_BANNER_RESULT_KEY = "video_banner";
    private static final String _INSTANCE_VIDEO_RESULT_KEY = "video_result";
    private static final String _INSTANCE_PAGE_INDEX_KEY = "page_index";
    
    /** 页面控制变量 **/
    private int pageIndex = 0;
    /**
     * Every refresh and load-more request asks for this many items; pageIndex above is the last
     * page loaded, reset to 0 by refreshVideos.
     */
    private int pageSize = 20;
    /**
     * 0 sends template type "1" and any other value sends "2"; for banners, only 0 and 1 map to
     * fixed labels, and other values fall back to the tag name.
     */
    private int position;//0表示个人视频，1表示企业视频
    
    /**
     * Posted by retryLoad with a 600 ms delay and removed in onDestroyView, so it is not run after
     * the view is gone.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			refreshFrame.e();
		}
	};
    
    private void onBannerClick(Banner banner, int position) {
        // 客户端协议处理 start --
        if(banner != null && StringUtils.isNotBlank(banner.link_url)) {
            Intent intent;

            if(!banner.link_url.startsWith("http://") && !banner.link_url.startsWith("https://")) {
                intent = new Intent(activity,
                        StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));

                startActivityWithAnim(intent);
            } else {
                intent = new Intent(activity,
                        CommonH5Activity.class);

                // 链接地址
                intent.putExtra("link_url", banner.link_url);
                // 标题
                intent.putExtra("title", banner.banner_title);
                startActivityWithAnim(intent);
            }

            // The category name is added only when tag is set; the banner fields and position are
            // always added.
            HashMap<String, String> eventMap = new HashMap<>();
            if(tag != null) {
                eventMap.put("c_n", tag.getTagName());
            }
            eventMap.put("ba_id", banner.banner_id);
            eventMap.put("ba_n", banner.banner_name);
            eventMap.put("ba_ty", banner.banner_type);
            eventMap.put("i", String.valueOf(position));

            SunflowerHelper.onEvent(getContext(),
                    "0601001_01", eventMap);
        }
    }
    
    /**
     * @Title: handleBannerResult
     * @Description: 加载缓存完成后需要调用该方法处理广告显示逻辑，
     *               如广告布局， 资源布局切换显示。
     * @param result
     */
    private void handleBannerResult(Banners_qryResult result) {
        // 初始化广告滑屏
        initBannerFlipper();
        
        // initBannerFlipper must run first because showBanners uses bannerLayout and
        // bannerFlipper. When there are banners, the template list is set again from
        // videoTemplateResult, which may be null. When there are none, bannerView is passed to
        // videoList.c instead.
        if(result.size() > 0) {
            // 显示广告
            showBanners(result.banners);
            
            // 添加广告布局
            if(!videoList.b(bannerView)) {
                videoList.a(bannerView);
            }
            
            // 广告加载完成后，再显示资源布局
            setVideoTemplates(videoTemplateResult == null ? null : videoTemplateResult.videoTemplates);
            
        } else {
            videoList.c(bannerView);
        }
    }
    
    /**
     * The result is stored before its status is checked, so a failed reply still replaces
     * bannerResult; only a success is rendered and cached under the tag name.
     */
    private void onBannerResult(Banners_qryResult result, int errorType) {
        bannerResult = result;
        
        if(errorType == 0 && result.requestSuccess()) {
            handleBannerResult(result);
            AppCache.saveBannersByName(result, tag.getTagName());
        }
    }

    private void showVideoTemplates(VideoTemplatesRequestResult result) {
        setVideoTemplates(result.videoTemplates);
    }
    
    /**
     * @Title: setVideoTemplates
     * @Description: 设置视频列表
     * @param templates
     */
    private void setVideoTemplates(ArrayList<VideoTemplate> templates) {
		// The first call creates the adapter with this fragment as its click listener and attaches
		// it; later calls only swap the list, so the adapter is created once per fragment.
		if(adapter == null) {
			adapter = new VideoSampleAdapter(activity, templates, this);
			videoList.setAdapter(adapter);
		} else {
			adapter.setVideos(templates);
		}
    }

    /**
     * Error types 1 and 2 take the same path. The net-error empty state is shown only when nothing
     * was loaded before, so stale templates stay on screen after a failed refresh.
     */
    private void onVideoTemplatesResult(VideoTemplatesRequestResult result,
            int errorType) {
        refreshFrame.d();
        if(errorType == 1) {
            
            if(videoTemplateResult == null || videoTemplateResult.isEmpty()) {
                showEmptyState(true, true);
            }
            
        } else if(errorType == 2) {
            
            if(videoTemplateResult == null || videoTemplateResult.isEmpty()) {
                showEmptyState(true, true);
            }
            
        } else {
            // A successful refresh replaces the whole result, since it is page 0. An empty reply
            // shows the "no resource" text, and the reply is cached even when empty.
            if(result.requestSuccess()) {
                videoTemplateResult = result;
                // 如果数据为空，显示无数据状态
                if(!videoTemplateResult.isEmpty()) {
                    showEmptyState(false, true);
                    videoList.a();
                    showVideoTemplates(result);
                    
                    if(!videoTemplateResult.hasMore()) {
                        videoList.b();
                    } else {
                        videoList.a(1);
                    }
                    
                } else {                    
                    showEmptyState(true, false);
                }
                
                AppCache.saveVideoTemplates(result, tag.getTagName());
            } else {
                if(videoTemplateResult == null || videoTemplateResult.isEmpty()) {
                    showEmptyState(true, true);
                }
            }
        }
    }
    
    /**
     * The empty view appears only when show is true and no banners are loaded; in every other case
     * the list is shown. For example, with 3 banners and a failed template request, the list stays
     * visible with just the banner. Nothing happens once activity is null.
     */
    private void showEmptyState(boolean show, boolean isNetError) {
        if(activity != null) {
            if((bannerResult == null || bannerResult.size() <= 0)
                    && show) {
                inflateEmptyView();
                if(emptyText != null && emptyView != null) {
                    if(isNetError) {
                        emptyText.setText(R.string.net_fail_tip);
                    } else {
                        emptyText.setText(R.string.no_resource_try_click_again);
                    }
                    videoList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                videoList.setVisibility(View.VISIBLE);
                if(emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    private final static int MAX_DOTS = 10;
    /**
     * The position wraps onto the capped dot count. With 13 banners the count is capped to 10, so
     * position 12 selects dot 2. An index past the dot array leaves the dots unchanged.
     */
    private void updateBannerDots(int position) {
        if(dotViews != null && dotsLayout != null) {
            if(dotViews.length == 0) {
                return;
            }
            
            int bannerSize = bannerResult == null ? 0 : bannerResult.size();
            if(bannerSize <= 0) {
                dotsLayout.setVisibility(View.GONE);
            } else {
                bannerSize = bannerSize > MAX_DOTS ? MAX_DOTS : bannerSize;
                int index = position % bannerSize;
                
                if(index < dotViews.length) {
                    int dotLen = dotViews.length;
                    for(int i = 0; i < dotLen; i ++) {
                        if(i == index) {
                            dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        } else {
                            dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Error types 1 and 2 show a toast and call videoList.a(-1). On success, pageIndex advances
     * even when the page is empty. New items are appended to videoTemplateResult and the adapter
     * is notified, and an empty page calls videoList.b().
     */
    private void onLoadMoreResult(VideoTemplatesRequestResult result,
            int errorType) {
        // 如果加载更多发生异常，提示网络异常
        if(errorType == 1) {
            showToast(
                    R.string.network_exception_retry_later);

            videoList.a(-1);
            
        } else if(errorType == 2) {
            showToast(R.string.network_timeout);
            videoList.a(-1);
            
        } else {
            // 请求完成，如果结果成功，且有数据，重加载adapter数据
            if(result.requestSuccess()) {
                pageIndex++;
                if(result.templateSize() > 0) {
                    videoTemplateResult.addWorksList(
                            result.videoTemplates);
                    adapter.notifyDataSetChanged();
                    
                    if(!videoTemplateResult.hasMore()) {
                        videoList.b();
                        
                    } else {
                        videoList.a(1);
                    }
                } else {
                    videoList.b();
                }
                
            } else {
                // 结果不成功，显示错误信息
                showToastText(result.getMessage());
                videoList.a(0);
            }
        }
    }

    /**
     * Reuses the flipper's existing image views and only trims or adds views to match the banner
     * count. A null list hides the whole banner bar.
     */
    private void showBanners(ArrayList<Banner> banners) {
        if(banners != null) {
            bannerLayout.setVisibility(View.VISIBLE);
            
            // 1。清除多余的子view
            int bannerSize = banners.size();
            
            int childLen = bannerFlipper.getChildCount();
            if(childLen > bannerSize) {
                // 清除多余的子view
                for(int i = (childLen - 1); i >= bannerSize; i --) {
                    // Removing at index bannerSize each time works because the later children
                    // shift down. For example, 5 children and 3 banners remove at index 3 twice.
                    bannerFlipper.removeViewAt(bannerSize);
                }
                
            } else if(childLen < bannerSize) {
                // 创建新的子view
                // 获取父布局layout参数
                ViewGroup.LayoutParams parentLayoutParams = bannerFlipper.getLayoutParams();
                
                // 根据需求添加子view
                for(int i = childLen; i < bannerSize; i ++) {
                    SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(activity).inflate(
                            R.layout.simple_drawee_view, bannerFlipper, false);
                    
                    // 为创建的view赋予layout参数
                    bannerFlipper.addView(imageView);
                    ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
                    // Each new image takes the flipper's own width and height, which
                    // initBannerFlipper set from the screen width.
                    imgParams.width = parentLayoutParams.width;
                    imgParams.height = parentLayoutParams.height;
                    imageView.setLayoutParams(imgParams);
                }
            }
            
            // 2。异步显示图片
            childLen = bannerFlipper.getChildCount();
            // After the trim or add step, the child count equals banners.size(), so banners.get(i)
            // stays in range.
            for(int i = 0; i < childLen; i ++) {
                Banner banner = banners.get(i);
                SimpleDraweeView imageView = (SimpleDraweeView) bannerFlipper.getChildAt(i);
                
                // The tag lets onFlipItemClick find the Banner again from the clicked view.
                imageView.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.loadUrlResized(imageView,
                		banner.img_url, bannerResizeOptions);
            }
            
            // The flip interval matches the 5000 ms delay before MSG_SHOW_BANNERS.
            bannerFlipper.setFlipInterval(5000);
            
            setupBannerDots(banners);
            
            if(banners.size() > 1) {
                // A single banner never starts auto flipping.
                handler.sendEmptyMessageDelayed(MSG_SHOW_BANNERS, 5000L);
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * A single banner hides the dots and clears any old ones. More banners show up to MAX_DOTS
     * dots, rebuilt only when the count changes, with the first dot selected. For example, 12
     * banners give 10 dots.
     */
    private void setupBannerDots(ArrayList<Banner> banners) {
        if(null != banners && !banners.isEmpty()) {
            int bannerSize = banners.size();
            if(bannerSize <= 1) {
                // 如果只有一个图片，隐藏指示点
                dotsLayout.setVisibility(View.GONE);
                
                if(dotViews != null) {
                    dotsLayout.removeAllViews();
                    dotViews = null;
                }
                
            } else {
                bannerSize = bannerSize > MAX_DOTS ? MAX_DOTS : bannerSize;
                
                dotsLayout.setVisibility(View.VISIBLE);
                if(dotViews == null || dotViews.length != bannerSize) {
                    dotsLayout.removeAllViews();
                    // 动态添加圆点
                    dotViews = new ImageView[bannerSize];
                    // Each dot is 6 dp square with 3 dp margins on either side, converted to
                    // pixels for this screen.
                    int dp_6 = DensityUtils.convertDpToPixelInt(6.0f, activity);
                    for(int i = 0; i < bannerSize; i ++) {
                        ImageView dot = new ImageView(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp_6, dp_6);
                        params.setMargins(dp_6 / 2, 0, dp_6 / 2, 0);
                        dot.setLayoutParams(params);
                        dotViews[i] = dot;
                        dotsLayout.addView(dot);
                        
                        if(i == 0) {
                            dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        } else {
                            dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Cancels any banner request still pending so that only the newest reply matches bannerRequest
     * in onResponse.
     */
    private void tryLazyLoad() {
        if(tag != null) {
            cancelBannerRequest();

            String label;
            if(position == 0) {//个人视频
                label = "个人视频";
            } else if(position == 1) {//企业视频
                label = "企业视频";
            } else {
                label = tag.getTagName();
            }
            
            bannerRequest = new BannersRequest(label, this);
            bannerRequest.send(activity);
        }
    }
    
    private void cancelBannerRequest() {
        if(bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
    }
    
    /**
     * Returns false when nothing was loaded yet or there are no more pages, so i_ can call
     * videoList.b(). The type mapping matches refreshVideos.
     */
    private boolean loadMoreVideos() {
        if(tag != null && videoTemplateResult != null
                && videoTemplateResult.hasMore()) {
            cancelLoadMore();
            
            loadMoreRequest = new VideoTemplatesRequest(position == 0 ? "1" : "2", null, pageIndex + 1, pageSize, this);
            loadMoreRequest.send(activity);
            return true;
        }
        return false;
    }
    
    private void cancelLoadMore() {
        if(loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
    }
    
    /**
     * Inflates the stub only once; the stub field is set to null so a second inflate is never
     * tried. The empty view is clickable to retry.
     */
    private void inflateEmptyView() {
        // 初始化界面
        if(emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }
    
    /**
     * Hides the empty view, then after 600 ms runs hideRefreshRunnable; no request is sent here
     * directly. It does nothing before onViewCreated has set refreshFrame.
     */
    private void retryLoad() {
        if(refreshFrame != null) {
            showEmptyState(false, false);
            // 加载不成功或需要重试加载，则显示下拉加载
            handler.postDelayed(hideRefreshRunnable, 600L);
        }
    }
    
    /**
     * Resets pageIndex to 0 before building the request, so later load-more calls start from page
     * 1. The first page also asks for a total count.
     */
    private void refreshVideos() {
        if(tag != null && refreshFrame != null) {
            cancelRefresh();

            String type = position == 0 ? "1" : "2";

            pageIndex = 0;
            refreshRequest = new VideoTemplatesRequest(type, null, pageIndex, pageSize, this);
            refreshRequest.setNeedTotalCount(true);
            refreshRequest.send(activity);
        }
    }
    
    private void cancelRefresh() {
        if(refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }
    
    /**
     * Runs only once, guarded by bannerLayout being null, and needs the bannerView inflated in
     * onViewCreated. The flipper is sized to the full screen width at a 108:45 ratio; for example,
     * a width of 1080 px gives a height of 450 px.
     */
    private void initBannerFlipper() {
        if(activity != null && bannerLayout == null) {
            // 初始化广告滑屏
            bannerLayout = bannerView.findViewById(
                    R.id.banner_layout);
            bannerFlipper = (EnViewFlipper) bannerLayout.findViewById(
                    R.id.banner_flipper);
            bannerFlipper.setFlipperListener(this);
            bannerFlipper.setInAnimations(activity, R.anim.push_left_in,
            		R.anim.push_right_in);
            bannerFlipper.setOutAnimations(activity, R.anim.push_left_out,
            		R.anim.push_right_out);
            
            int screenWidth = ScreenUtils.getScreenWidth(activity);
            ViewGroup.LayoutParams param = bannerFlipper.getLayoutParams();
            param.width = screenWidth;
            // 108 : 45
            param.height = (int) (screenWidth * 1.0f / 108f * 45f);
            bannerFlipper.setLayoutParams(param);
            
            dotsLayout = (LinearLayout) bannerLayout.findViewById(
                    R.id.banner_dots);
            // Images are decoded at 0.67 of the display size; for example, 1080 x 450 decodes at
            // 723 x 301.
            bannerResizeOptions = new ResizeOptions((int) (param.width * 0.67f), (int) (param.height * 0.67f));
        }
    }
    
    /**
     * The state checks here and in stopBannerFlip make repeated start or stop calls harmless.
     */
    private void startBannerFlip() {
        if(bannerFlipper != null && !bannerFlipper.isAutoFlipping()) {
            bannerFlipper.startAutoFlip();
        }
    }
    
    private void stopBannerFlip() {
        if(bannerFlipper != null && bannerFlipper.isAutoFlipping()) {
            bannerFlipper.stopAutoFlip();
        }
    }

    /**
     * Keeps the indicator dots in step with each flip, whether automatic or by touch.
     */
    @Override
    public void onFlipChanged(int position, boolean fromUserTouch) {
        updateBannerDots(position);
    }

    /**
     * MSG_UPDATE_UI renders templates and then banners from memory, skipping empty results. On a
     * first load it also calls retryLoad.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case MSG_UPDATE_UI :
                if(videoTemplateResult != null && !videoTemplateResult.isEmpty()) {
                    showVideoTemplates(videoTemplateResult);
                }

                if(bannerResult != null && bannerResult.size() > 0) {
                    handleBannerResult(bannerResult);
                }

                if(firstLoad) {
                    retryLoad();
                }
                break;
            case MSG_SHOW_BANNERS :
                startBannerFlip();
                break;

            default :
                break;
        }
    }

    /**
     * Responses for requests no longer stored in the three fields, and null responses, are
     * ignored. Each reply is cast to the result type of the request it matched.
     */
    @Override
    public void onResponse(HttpResponse2 result, int errorType) {
        if(result != null) {
            if(result.getHttpRequest() == refreshRequest) {
                onVideoTemplatesResult((VideoTemplatesRequestResult) result, errorType);
            } else if(result.getHttpRequest() == loadMoreRequest) {
                onLoadMoreResult((VideoTemplatesRequestResult) result, errorType);
            } else if(result.getHttpRequest() == bannerRequest) {
                onBannerResult((Banners_qryResult) result, errorType);
            }
        }
    }

    /**
     * 进入详情界面
     *
     * @param position
     */
    @Override
    public void onVideoClick(VideoTemplate videoTemplate, int position) {
        // Opens VideoDetailActivity with the template and, if set, the tag. It then logs the
        // template's name, id, price text and grid position.
        if(videoTemplate!=null){
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("video_template", videoTemplate);
            if(tag!=null){
                intent.putExtra("video_prog", tag);
            }
            startActivityWithAnim(intent);

            HashMap<String, String> map = new HashMap<String, String>();
            if(tag!=null){
                map.put("c_n", tag.getTagName());
            }
            map.put("vd_tp_n", videoTemplate.name);
            map.put("vd_tp_id", videoTemplate.id);
            map.put("pri_des",videoTemplate.price_desc);
            map.put("i",  String.valueOf(position));
            // 行为上报
            SunflowerHelper.onEvent(getContext(),
                    "0601002_01", map);
        }
    }

    /**
     * Pulling down sends a fresh banner request and a page-0 template request together.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // 尝试加载广告
        tryLazyLoad();
        // 加载最新， 重试，下拉刷新共用方法
        refreshVideos();
    }

    /**
     * Pairs a page-start event when shown with a page-end event, carrying the category name, when
     * hidden.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if(isVisibleToUser) {
            onFragmentShow();

            // 页面统计
            SunflowerHelper.onPageStart(activity, "0601000_06");
        } else {
            onFragmentHide();

            // 页面统计
            HashMap<String, String> eventMap = new HashMap<>();
            if(tag != null) {
                eventMap.put("c_n", tag.getTagName());
            }
            SunflowerHelper.onPageEnd(activity, "0601000_07",
                    "0601000_06", eventMap);
        }
    }

    /**
     * Returns true only when the view carries a Banner tag set by showBanners, after handling the
     * click.
     */
    @Override
    public boolean onFlipItemClick(View view, int position) {
        if(view != null && view.getTag(R.id.banner_colres_tag) != null) {
            Object obj = view.getTag(R.id.banner_colres_tag);
            if(obj instanceof Banner) {
                onBannerClick((Banner) obj, position);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks videoList rather than the content view passed in, so pulling down works only when the
     * grid is scrolled to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, videoList, header);
    }
    
    /**
     * The cache read runs in a Runnable given to AppCache.post and only assigns the two fields.
     * Rendering is left to the handler through MSG_UPDATE_UI.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        AppCache.post(new Runnable() {

            @Override
            public void run() {
                if(tag != null) {
                    videoTemplateResult = AppCache.getVideoTemplates(tag.getTagName());
                    bannerResult = AppCache.getBannersByName(tag.getTagName());
                    handler.sendEmptyMessage(MSG_UPDATE_UI);
                }
            }

        });

        onFragmentShow();

        // 页面统计
        SunflowerHelper.onPageStart(activity, "0601000_06");
    }

    /**
     * Reports firstLoad to the base class.
     */
    @Override
    protected boolean canLazyLoad() {
        return firstLoad;
    }

    /**
     * Asks loadMoreVideos for the next page, and when it declines, calls videoList.b().
     */
    @Override
    public void i_() {
        if(!loadMoreVideos()) {
            videoList.b();
        }
    }

    /**
     * When state was restored with template data, firstLoad is false, and the stored results are
     * rendered from memory without a cache read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!firstLoad) {
            handler.sendEmptyMessage(MSG_UPDATE_UI);
        }
    }

    /**
     * Only the inflated empty view triggers a retry.
     */
    @Override
    public void onClick(View v) {
        // 服务器异常，或其它异常，点击重试
        if(v == emptyView) {
            retryLoad();
        }
    }

    /**
     * Reads the tag and position from the arguments, then restores results and pageIndex.
     * firstLoad becomes false when a template result was restored and no banner request is
     * pending.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化tag
        Bundle args = getArguments();
        if(args != null) {
            tag = (Tag) args.getSerializable("tag");
            position = args.getInt("position");
        }

        // 获取保存的状态
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(_INSTANCE_BANNER_RESULT_KEY)) {
                bannerResult = (Banners_qryResult) savedInstanceState
                        .getSerializable(_INSTANCE_BANNER_RESULT_KEY);

            }
            
            if(savedInstanceState.containsKey(_INSTANCE_VIDEO_RESULT_KEY)) {
                videoTemplateResult = (VideoTemplatesRequestResult) savedInstanceState.getSerializable(_INSTANCE_VIDEO_RESULT_KEY);
            }
            
            pageIndex = savedInstanceState.getInt(_INSTANCE_PAGE_INDEX_KEY, pageIndex);
            firstLoad = bannerRequest == null && videoTemplateResult == null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videosample, container, false);
    }

    /**
     * Cancels all three requests so no reply reaches the fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelBannerRequest();
        cancelRefresh();
        cancelLoadMore();
    }

    /**
     * Removes the pending 600 ms runnable, because it calls into the refresh frame of the
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(hideRefreshRunnable);
    }

    /**
     * Stops auto flipping while paused; it restarts through MSG_SHOW_BANNERS the next time
     * showBanners runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBannerFlip();
    }

    /**
     * Saves the results only when present, but always saves pageIndex, so paging continues from
     * the same page after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(bannerResult != null) {
            outState.putSerializable(_INSTANCE_BANNER_RESULT_KEY, bannerResult);
        }
        if(videoTemplateResult != null) {
            outState.putSerializable(_INSTANCE_VIDEO_RESULT_KEY, videoTemplateResult);
        }
        
        outState.putInt(_INSTANCE_PAGE_INDEX_KEY, pageIndex);
    }

    /**
     * Builds a vertical two-column grid with load-more enabled and wires the pull-to-refresh frame
     * to this fragment. bannerView is inflated with no parent and is only attached to the list
     * later, in handleBannerResult.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        videoList = (XRecyclerView) view.findViewById(R.id.xrecyclerview);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        videoList.setHasFixedSize(false);
        videoList.setLayoutManager(linearLayoutManager);
        videoList.setLoadingMoreEnabled(true);
        videoList.setLoadingListener(this);

        refreshFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshFrame.a(true);
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setKeepHeaderWhenRefresh(true);
        refreshFrame.setPtrHandler(this);
        
        failedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.video_sample_banner_layout, null);
        // The fixed tag marks this view as the video banner view.
        bannerView.setTag(R.id.banner_view_tag, "video_banner_view_tag");

    }

}
