/*
 * Builds a page of real-voice scene choices: a banner strip and a tag section, laid out inside a
 * LinearLayout in a NestedScrollView. On creation it shows any cached banners, then sends a banner
 * request and a tags request in parallel. Each callback stores its data, saves it with AppCache
 * and then calls onPartLoaded, which decrements a shared counter set to 2 and rebuilds the content
 * once both have answered. Tapping a tag opens the speaker list, tapping a banner opens a web page
 * or a URI target, and both log an event with SunflowerHelper. onDestroy cancels any outstanding
 * request.
 */
package com.iflytek.uvoice.res.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.TagsListRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.CustomerServiceDialog;
import com.iflytek.uvoice.res.SpeakerListActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.scene.banner.BannerHolderFactory;
import com.iflytek.uvoice.res.scene.banner.SceneBannerModel;
import com.iflytek.uvoice.res.scene.real.CreateSceneRealData;
import com.iflytek.uvoice.res.scene.real.CreateSceneRealModelHolderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RealSceneFragment extends AnimationPageBase{
    /**
     * Keeps the latest vertical offset in scrollY so that scrollToTop can tell whether the view
     * already sits at the top.
     */
    private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            RealSceneFragment.this.scrollY = scrollY;
        }
    };

    /**
     * Base callback that counts every response, success or failure, as one finished part;
     * subclasses call super.onResponse last so their data is stored before the rebuild can run.
     */
    class TaskCallback implements HttpCallback{
        @Override
        public void onResponse(HttpResponse2 arg0, int arg1) {
            onPartLoaded();
        }
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive with no host activity are ignored.
            if(activity == null)
                return;
            // The Tag object is stored on the clicked view under the view's own id as key.
            Tag tag = (Tag) v.getTag(v.getId());
            Intent intent = new Intent();
            intent.setClass(activity, SpeakerListActivity.class);
            intent.putExtra("speaker_tag", tag);
            activity.startActivity(intent);
            HashMap<String, String> param = new HashMap<>();
            param.put("c_n", tag.getTagName());
            SunflowerHelper.onEvent(activity, "0303001_01", param);
        }
    };

    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views that carry no banner under this key are ignored.
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if(banner != null){
                openBannerLink(v, banner);
            }
        }
    };


    /**
     * On result 0 it reveals the content, puts the tags into realData and caches realData under
     * its class name. Otherwise it hides the content and shows the error view with its reload
     * button. The loading view is hidden in both cases.
     */
    private final HttpCallback tagsCallback = new TaskCallback(){
        @Override
        public void onResponse(HttpResponse2 response, int result) {
            loadingView.setVisibility(View.GONE);
            hourglassAnimation.stop();
            if (result == 0) {
                scrollView.setVisibility(View.VISIBLE);
                TagsRequestResult requestResult = (TagsRequestResult)response;
                realData.tags = requestResult.tags;
                AppCache.saveForever(realData.getClass().getName(), realData, true);
                customServiceView.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
            // Runs after realData.tags is set, so a rebuild triggered here already shows the new
            // tags.
            super.onResponse(response, result);
        }
    };

    private void openBannerLink(View v, Banner banner) {
        Context context = v.getContext();
        if(StringUtils.isNotBlank(banner.link_url) && activity != null) {
            Intent intent;
            if(banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://")) {
                intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
            } else {
                intent = new Intent(context, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            }
            activity.startActivityWithAnim(intent);

            HashMap<String, String> sunflowerParams = new HashMap<>();
            sunflowerParams.put("ba_id", banner.banner_id);
            sunflowerParams.put("ba_n", banner.banner_name);
            // The item position comes from a view tag; String.valueOf turns a missing tag into
            // "null" rather than failing.
            sunflowerParams.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));

            SunflowerHelper.onEvent(context.getApplicationContext(), "0300001_01", sunflowerParams);
        }
    }
    /**
     * Without force it scrolls only when the offset is already 0. The null check covers calls made
     * before createView has run.
     */
    private void scrollToTop(boolean force) {
        if (scrollView != null) {
            if (scrollY == 0 || force) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Clears the layout and builds one holder per item, choosing its factory by the hash code of
     * the item's class. So every item must be a SceneBannerModel or a CreateSceneRealData, the
     * only keys in holderFactories.
     */
    private void refreshContent(boolean scrollToTop, ArrayList<Object> dataList, SparseArray<RecyclerHolderFactory> mItemFactories) {
        contentLayout.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) mItemFactories.get(dataList.get(i).getClass().hashCode()).create(contentLayout);
            contentLayout.addView(holder.itemView);
            holder.bindItem(dataList.get(i), i);
        }

        if(scrollToTop)
            scrollToTop(true);
    }
    @Override
    public void onTimedOut(LoadingDialog dialog, int i) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    AnimationDrawable hourglassAnimation;
    View loadingView, errorView, customServiceView;
    NestedScrollView scrollView;

    public RealSceneFragment(AnimationActivity mActivity) {
        super(mActivity);
    }
    private SparseArray<RecyclerHolderFactory> holderFactories;
    /**
     * Number of requests still outstanding in the current round; loadData sets it to 2 and each
     * TaskCallback response lowers it by one.
     */
    private AtomicInteger pendingLoads = new AtomicInteger(0);
    private LinearLayout contentLayout;
    private int scrollY;
    @Override
    protected View createView() {
        View view = View.inflate(activity, R.layout.scene_select_real_layout, null);

        customServiceView = view.findViewById(R.id.layout_custom_service);
        Button customService = (Button) view.findViewById(R.id.btn_custom_service);
        customService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceDialog dialog = new CustomerServiceDialog(activity, null);
                dialog.show();
                SunflowerHelper.onEvent(activity, "0303002_01");
            }
        });

        loadingView = view.findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.VISIBLE);

        errorView = view.findViewById(R.id.layout_networking_error);
        errorView.setVisibility(View.GONE);
        View refreshErrorView = errorView.findViewById(R.id.reload);
        refreshErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

        // The hourglass view's background is cast to an AnimationDrawable; it is stopped when the
        // tags response arrives and restarted on reload.
        hourglassAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
        hourglassAnimation.start();

        scrollView = (NestedScrollView)view.findViewById(R.id.nestedScrollView);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_sc_content);
        // Stays hidden until a tags request succeeds.
        scrollView.setVisibility(View.GONE);//等待tag数据
        // Keys are class hash codes and must match the lookup in refreshContent.
        holderFactories = new SparseArray(2);
        holderFactories.put(SceneBannerModel.class.hashCode(), new BannerHolderFactory(bannerClickListener));
        holderFactories.put(CreateSceneRealData.class.hashCode(), new CreateSceneRealModelHolderFactory(activity, tagClickListener));

        ArrayList<Object> dataList = new ArrayList(2);
        //恢复缓存数据
        Object cacheBannerData = AppCache.getCached("真人配音场景");
        if(cacheBannerData != null && SceneBannerModel.class.isInstance(cacheBannerData)){
            bannerData =  (SceneBannerModel)cacheBannerData;
            dataList.add(cacheBannerData);
        }
        // The first build holds at most the cached banner and forces a scroll to the top.
        refreshContent(true, dataList, holderFactories);
        scrollView.setOnScrollChangeListener(scrollListener);

        // Passing false skips the reload setup, because the loading view is already visible and
        // the animation already running.
        loadData(false);
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return "选择真人配音类型";
    }

    private BannersRequest bannerRequest = null;
    private SceneBannerModel bannerData = new SceneBannerModel();
    private TagsListRequest tagRequest = null;
    CreateSceneRealData realData = new CreateSceneRealData();

    /**
     * Clears bannerRequest first. On success it replaces the banner list and caches the model. On
     * failure the earlier or cached banners stay, and the part still counts as finished.
     */
    private class BannersRequestCallback extends TaskCallback {
        private String cacheKey;

        public BannersRequestCallback(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onResponse(HttpResponse2 v, int r) {
            cancelBannerRequest();
            if (r == 0) {
                Banners_qryResult result = (Banners_qryResult)v;
                // Recreates the model if it has been cleared, so the list can be assigned.
                if(bannerData == null)
                    bannerData = new SceneBannerModel();
                bannerData.banners = result.banners;
                AppCache.saveForever(cacheKey, bannerData, true);
            }
            super.onResponse(v, r);
        }
    };

    /**
     * Any banner request still in flight is cancelled before the new one is sent.
     */
    private void loadRealSceneData(String cacheKey) {
        this.cancelBannerRequest();
        bannerRequest = new BannersRequest(cacheKey, new BannersRequestCallback(cacheKey));
        bannerRequest.send(activity.getApplication());
    }

    private void loadData(boolean refresh){
        // Only a reload from the error view resets the screen back to the loading state.
        if(errorView != null && refresh){
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            hourglassAnimation.start();
        }
        // Set before either request is sent so that both responses count against this round.
        pendingLoads.set(2);
        loadRealSceneData("真人配音场景");
        requestTags();
    }
    /***
     * 异步加载部分完成
     */
    private void onPartLoaded(){
        // With two pending loads, the first response takes the counter from 2 to 1 and nothing
        // happens; the second takes it to 0 and the list is rebuilt from bannerData and realData.
        if(pendingLoads.decrementAndGet() < 1){
            ArrayList<Object> dataList = new ArrayList(4);
            if(this.bannerData != null)
                dataList.add(bannerData);
            if(realData != null)
                dataList.add(realData);
            // Passes false so the user's scroll position is kept when fresh data arrives.
            refreshContent(false, dataList, holderFactories);
        }
    }
    /**
     * Stops both the banner and the tags request; onDestroy calls it.
     */
    public void cancelRequests(){
        cancelBannerRequest();
        cancelTagsRequest();
    }
    private void cancelBannerRequest() {
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
    }
    private void requestTags(){
        if(activity != null) {
            // A previous tags request is cancelled before the new one replaces it.
            cancelTagsRequest();
            tagRequest = new TagsListRequest(2, this.tagsCallback);
            tagRequest.send(activity.getApplicationContext());
        }
    }
    private void cancelTagsRequest() {
        if (tagRequest != null) {
            tagRequest.cancel();
            tagRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests after the base class teardown.
        cancelRequests();
    }

}
