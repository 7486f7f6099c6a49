/*
 * Shows one category's anchors as a paged list with pull-to-refresh and an optional banner
 * carousel as the list header. onCreate reads the category tag and type from the arguments and
 * restores saved results. On a first load, onLazyLoad reads cached anchors and banners through
 * AppCache and posts message 100010, and onHandlerMessage renders them. A pull-to-refresh sends a
 * banner request and a first-page anchor request in parallel. Their callbacks store results in
 * speakerResult and banners, write them back to AppCache and redraw. speakerResult and banners
 * together decide between the list and the empty view. A detail screen's OK result is passed back
 * to the host activity, which then finishes.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.create.VirtualAnchorAdapter;
import com.iflytek.uvoice.create.VirtualAnchorSelectActivity;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnchorFragment extends BaseBusinessFragment implements
        View.OnClickListener, VirtualAnchorAdapter.OnSpeakerActionListener {

    /** activity 请求码 */
    private static final int REQUEST_CODE_DETAIL = 1;

    /** 参数：分类 */
    private static final String KEY_TAG = "key_tag";

    /** 参数：分类类型 */
    private static final String KEY_TYPE = "type";

    /** 刷新任务延时（毫秒） */
    private static final int TIME_REFRESH = 600;

    /** 分类类型 */
    private int type;

    /** 分类实体 */
    private Tag categoryTag;

    private PtrClassicFrameLayout refreshLayout;
    private XRecyclerView recyclerView;
    private ViewStub emptyViewStub;
    private TextView emptyText;
    private View emptyView;
    /**
     * Null until refreshAdapter first runs, so every playback and lazy-load hook checks it before
     * notifying.
     */
    private VirtualAnchorAdapter adapter;

    /** 整个页面数据 */
    private SpeakersQryByCategResult speakerResult;
    /** 单个 banner 图片尺寸限制 */
    private ResizeOptions resizeOptions;
    /** banner 布局 */
    private View bannerLayout;
    /** banner viewpager */
    private EnViewFlipper bannerFlipper;
    /** banner 指示器 */
    private LinearLayout dotsLayout;
    /** banner 指示器 dot */
    private ImageView[] dots;
    /** banner 实体 */
    private Banners_qryResult banners;
    /** recyclerview 加在 banner 布局 */
    private View bannerView;

    /** banner 请求 */
    private BannersRequest bannersRequest;

    /** 主播列表请求 */
    private SpeakersQryByCategRequest speakersRequest;

    /** 主播列表更多请求 */
    private SpeakersQryByCategRequest moreRequest;

    /** 上拉加载 */
    private XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener() {

        @Override
        public void i_() {
            // loadNextPage returns false when nothing is loaded yet or the server reports no more
            // pages; then no request is sent and the list gets the same b() call used when the
            // last page arrives.
            if (!loadNextPage()) {
                recyclerView.b();
            }
        }
    };

    private PtrHandler refreshHandler = new PtrHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Pulling down reloads both banners and the first page; refreshData does not wait for
            // one before the other.
            refreshData();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The pull only starts when the default check against recyclerView allows it, so a
            // list scrolled away from its top scrolls instead of refreshing.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
        }
    };

    /** 是否首次加载 */
    private boolean firstLoad = true;

    /** 主播列表参数：起始页 */
    private int page = 0;

    /** 主播列表参数：每页 20 条 */
    private int pageSize = 20;

    /** 延时调用刷新布局的任务 */
    private Runnable hideRefreshTask = new Runnable() {

        @Override
        public void run() {
            // Posted TIME_REFRESH (600 ms) after message 100010 renders cached data.
            refreshLayout.e();
        }
    };

    /** 主播列表请求回调 */
    private HttpCallback speakersCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 result, int errorCode) {
            SpeakersQryByCategResult speakersResult = (SpeakersQryByCategResult) result;
            // Closes the loading dialog that onClick opens for a retry from the empty view.
            dismissLoading();
            // Codes 1 and 2 are handled alike: anchors already on screen stay, and the
            // network-error text appears only when nothing is shown; showEmptyState also requires
            // that no banners are loaded.
            if (errorCode == 1) {// network error
                if (!hasSpeakers()) {
                    showEmptyState(true, true);
                }
            } else if (errorCode == 2) {
                if (!hasSpeakers()) {
                    showEmptyState(true, true);
                }
            } else if (errorCode == 0) {
                // A successful but empty reply keeps the old speakerResult. For example, with 20
                // anchors shown and a refresh returning 0 rows, the 20 stay visible.
                if (speakersResult.requestSuccess()) {
                    if (speakersResult.size() > 0) {
                        showEmptyState(false, true);
                        // Replacing the whole result drops any appended pages, which matches
                        // loadFirstPage resetting page to 0.
                        speakerResult = speakersResult;
                        if (!speakerResult.hasMore()) {
                            recyclerView.b();
                        }
                    } else {
                        if (!hasSpeakers()) {
                            showEmptyState(true, false);
                        }
                    }

                    // Runs even for an empty reply, so the adapter is always bound to whatever
                    // speakerResult now holds.
                    refreshAdapter();
                    if (categoryTag != null) {
                        // Stored under type and tag name, the same key onLazyLoad reads back on
                        // the next first load.
                        AppCache.saveAnchorList(speakersResult, type,
                                categoryTag.getTagName());
                    }
                } else {
                    if (!hasSpeakers()) {
                        showEmptyState(true, false);
                    }
                }
            }
            // Called after every outcome, including error codes other than 0, 1 and 2.
            refreshLayout.d();
        }
    };

    /** 主播更多请求回调 */
    private HttpCallback moreCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 result, int errorCode) {
            SpeakersQryByCategResult moreResult = (SpeakersQryByCategResult) result;
            // page was incremented before the request, so each failure branch steps it back. For
            // example, if page 2 fails, page returns to 1 and the next scroll asks for page 2
            // again.
            if (errorCode == 1) {// network error
                showToast(R.string.network_exception_retry_later);
                page--;
                // The argument to a() depends on the outcome: -1 for network errors and timeouts,
                // 1 after rows were appended with more to come, 0 for a failure the server
                // reports.
                recyclerView.a(-1);
            } else if (errorCode == 2) {
                showToast(R.string.network_timeout);
                page--;
                recyclerView.a(-1);
            } else if (moreResult.requestSuccess()) {

                if (moreResult.size() > 0) {
                    // New rows are appended to the existing result. hasMore is then read from
                    // speakerResult, not from moreResult.
                    speakerResult.addList(moreResult.speakers);
                    adapter.notifyDataSetChanged();
                    if (!speakerResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                    if (categoryTag != null) {
                        // The merged list is cached, so a later restore from AppCache includes
                        // every page loaded so far.
                        AppCache.saveAnchorList(speakerResult, type,
                                categoryTag.getTagName());
                    }
                } else {
                    recyclerView.b();
                }
            } else {
                showToastText(moreResult.getMessage());
                page--;
                recyclerView.a(0);
            }
        }
    };

    private HttpCallback bannersCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 result, int errorCode) {
            Banners_qryResult bannersResult = (Banners_qryResult) result;
            // Only code 0 is acted on; on any other code the current banners stay as they are.
            if (errorCode == 0) {
                showBanners(bannersResult);
                // Assigned after showBanners. That call only uses the list it is given, and later
                // dot updates read this field.
                banners = bannersResult;

                // Same cache key scheme as the anchor list: type plus tag name.
                AppCache.saveBannersByTag(bannersResult, type, categoryTag.getTagName());
            }
        }
    };

    private FlipperListener flipperListener = new FlipperListener() {

        @Override
        public boolean onItemClick(View curView, int position) {
            if (curView != null) {
                // updateBannerViews stores each Banner on its image view under this key, so a
                // click maps back to its data without an index lookup.
                Object obj = curView.getTag(R.id.banner_colres_tag);
                if (obj != null && obj instanceof Banner) {
                    AnchorFragment.this.onBannerClick((Banner) obj, null, position);
                    // Returning true reports the click as handled; views without a Banner tag
                    // return false.
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onFlipped(int position, boolean fromRemote) {
            // Called as the carousel changes page so the selected dot follows it.
            updateDots(position);
        }
    };

    /**
     * Maps type 2 and 1 to the category labels sent with the banner request. Any other type,
     * including the default 0 when no arguments were given, throws.
     */
    private String getTypeName() {
        String typeName;
        if (type == 2) {
            typeName = "真人主播";
        } else if (type == 1) {
            typeName = "合成主播";
        } else {
            throw new IllegalArgumentException(String.format("error type %s",
                    type));
        }
        return typeName;
    }

    /**
     * Returns an empty map when there is no category tag. Otherwise it holds the tag type as c_id
     * and the tag name as c_n, to which onBannerClick adds banner keys.
     */
    private HashMap<String, String> buildStatParams() {
        HashMap<String, String> params = new HashMap<>();
        if (categoryTag != null) {
            params.put("c_id", String.valueOf(categoryTag.getTagType()));
            params.put("c_n", categoryTag.getTagName());
        }
        return params;
    }

    /** 初始化 banner */
    private void initBanner(View view) {
        bannerLayout = view.findViewById(R.id.banner_layout);
        bannerFlipper = (EnViewFlipper) bannerLayout
                .findViewById(R.id.banner_flipper);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        ViewGroup.LayoutParams params = bannerFlipper.getLayoutParams();
        params.width = screenWidth;
        // Keeps a 108:45 aspect ratio at full screen width. For example, 1080 px wide gives a
        // height of 1080 / 108 * 45 = 450 px.
        params.height = (int) (screenWidth * 1.0f / 108.0f * 45.0f);
        bannerFlipper.setLayoutParams(params);
        bannerFlipper.setFlipperListener(flipperListener);

        bannerFlipper.setInAnimation(activity, R.anim.push_left_in, R.anim.push_right_in);
        bannerFlipper.setOutAnimation(activity, R.anim.push_left_out, R.anim.push_right_out);

        dotsLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);

        // Images are decoded at 67% of the carousel size. For 1080 x 450 that is (int)723.6 x
        // (int)301.5 = 723 x 301.
        resizeOptions = new ResizeOptions((int) (params.width * 0.67f),
                (int) (params.height * 0.67f));
    }

    /** 点击 banner */
    private void onBannerClick(Banner banner, String msg, int position) {
        if (banner != null && StringUtils.isNotBlank(banner.link_url)) {
            // http and https links open in the in-app web page with the banner title. Any other
            // non-blank link is parsed as a Uri and passed to StartUpClientTransitActivity.
            if (banner.link_url.startsWith("http://")
                    || banner.link_url.startsWith("https://")) {
                Intent intent1 = new Intent(activity, CommonH5Activity.class);
                intent1.putExtra("link_url", banner.link_url);
                intent1.putExtra("title", banner.banner_title);
                startActivityWithAnim(intent1);
            } else {
                Intent intent1 = new Intent(activity,
                        StartUpClientTransitActivity.class);
                intent1.setData(Uri.parse(banner.link_url));
                startActivityWithAnim(intent1);
            }
        }

        // The statistics event is sent for any non-null banner, even one with a blank link that
        // opened nothing.
        if (banner != null) {
            HashMap<String, String> params = buildStatParams();
            params.put("ba_n", banner.banner_name);
            params.put("ba_id", banner.banner_id);
            params.put("i", String.valueOf(position));
            SunflowerHelper.onEvent(activity, "0501001_01", params);
        }
    }

    /** 返回选定结果并关闭页面 */
    private void finishWithResult(Speaker speaker, Speaker_price_listResult price) {
        // The host activity receives speaker, price only when it is non-null, and the category
        // tag, then finishes.
        Intent data = new Intent();
        data.putExtra("speaker", speaker);
        if (price != null) {
            data.putExtra("price", price);
        }
        data.putExtra("tag", categoryTag);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /** 刷新 banner */
    private void showBanners(Banners_qryResult result) {
        // A null or empty result detaches the header view from the list instead of hiding it.
        if (result != null && result.size() > 0) {
            // 如果有的 banner 数据，刷新
            updateBannerViews(result.banners);
            // banner 没有在 recyclerview 上，则添加
            if (!recyclerView.b(bannerView)) {
                recyclerView.a(bannerView);
                // Once the header is attached the list has content, so the empty view is hidden
                // whatever speakerResult holds.
                showEmptyState(false, false);
            }
        } else {
            // 没有 banner
            recyclerView.c(bannerView);
        }
    }

    // 刷新 banner view
    private void updateBannerViews(List<Banner> banners) {
        if (banners != null) {
            bannerLayout.setVisibility(View.VISIBLE);

            // 删除多余 布局
            int count = banners.size();
            int childrenCount = bannerFlipper.getChildCount();
            if (childrenCount > count) {
                // Each removal at index count shifts the next child into that index, so the loop
                // strips the tail. For example, 5 children and 3 banners removes index 3 twice.
                for (int i = childrenCount - 1; i >= count; i--) {
                    bannerFlipper.removeViewAt(count);
                }
            } else if (childrenCount < count) {
                // Adds one image view per missing banner. After both branches the child count
                // equals banners.size(), so the loop below never reads past the list.
                for (int i = childrenCount; i < count; i++) {
                    SimpleDraweeView imgView = (SimpleDraweeView) LayoutInflater
                            .from(getContext()).inflate(
                                    R.layout.simple_drawee_view, null);
                    bannerFlipper.addView(imgView);
                }
            }
            // 设置数据
            int size = bannerFlipper.getChildCount();
            String url;
            for (int i = 0; i < size; i++) {
                Banner banner = banners.get(i);
                url = banner.img_url;
                SimpleDraweeView imgView = (SimpleDraweeView) bannerFlipper
                        .getChildAt(i);
                imgView.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.loadUrlResized(imgView, url, resizeOptions);
            }
            // The carousel flips every 5000 ms.
            bannerFlipper.setFlipInterval(5000);

            // 刷新指示器
            updateDotIndicators(banners);

            if (banners.size() > 1) {
                // Message 100002 is scheduled only when there are at least two banners to flip
                // between.
                handler.sendEmptyMessageDelayed(100002, 5000L);
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示隐藏空状态
     * 
     * @param show
     *            是否显示空状态
     * @param netErr
     *            是否网络异常
     */
    private void showEmptyState(boolean show, boolean netErr) {
        // The empty view appears only when it is requested and both banners and anchors are empty.
        // Otherwise the list is shown, so a failed refresh with banners present still shows the
        // list.
        if (show && (banners == null || banners.size() == 0)
                && (speakerResult == null || speakerResult.size() == 0)) {
            // The stub is inflated the first time the empty state is needed.
            inflateEmptyView();
            // Both views stay null if the stub was never found, and then visibility is left
            // unchanged.
            if (emptyText != null && emptyView != null) {
                if (netErr) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void updateDots(int currentposition) {
        if (dots != null && dotsLayout != null && dots.length != 0) {

            int count = 0;
            if (banners != null && !CollectionUtils.isEmpty(banners.banners)) {
                count = banners.size();
            }

            // The dot count comes from the banners field, so the dots are hidden while no banners
            // are stored.
            if (count <= 0) {
                dotsLayout.setVisibility(View.GONE);
            } else {
                // At most 10 dots are shown and the position wraps onto them. For example, with 13
                // banners, position 12 lights dot 12 % 10 = 2, the third dot.
                int realcount = count <= 10 ? count : 10;
                // 当前显示的 dot
                int curPositon = currentposition % realcount;
                // Guards against a dots array whose length no longer matches realcount, since
                // updateDotIndicators rebuilds it separately.
                if (curPositon < dots.length) {
                    for (int i = 0; i < dots.length; i++) {
                        if (i == curPositon) {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        } else {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }

    private void updateDotIndicators(List<Banner> banners) {
        if (banners != null && !banners.isEmpty()) {
            final int count = banners.size();
            // With a single banner the dots are hidden and the array is dropped, so updateDots
            // skips work until two or more banners arrive.
            if (count <= 1) {
                dotsLayout.setVisibility(View.GONE);
                if (dots != null) {
                    dotsLayout.removeAllViews();
                    dots = null;
                }
            } else {
                int realcount = count <= 10 ? count : 10;
                dotsLayout.setVisibility(View.VISIBLE);
                // Dots are rebuilt only when their number changes; otherwise the existing views
                // and their selection stay.
                if (dots == null || dots.length != realcount) {
                    dotsLayout.removeAllViews();
                    dots = new ImageView[realcount];
                    // Each dot is 6 dp square with 3 dp margins on both sides, leaving 6 dp
                    // between neighbouring dots.
                    int dotWidth = DensityUtils.dp2px(6.0f, activity);
                    for (int i = 0; i < dots.length; i++) {
                        ImageView view = new ImageView(activity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                dotWidth, dotWidth);
                        lp.setMargins(dotWidth / 2, 0, dotWidth / 2, 0);
                        view.setLayoutParams(lp);
                        dots[i] = view;
                        dotsLayout.addView(view);
                        // A rebuilt row starts with the first dot selected.
                        if (i == 0) {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        } else {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }

    private void refreshData() {
        // 刷新数据
        loadBanners();
        loadFirstPage();
    }

    /**
     * inflate 空状态
     */
    private void inflateEmptyView() {
        // A ViewStub can be inflated only once, so the stub reference is cleared after inflating
        // and emptyView decides from then on.
        if (emptyView == null && emptyViewStub != null) {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            // Tapping the empty view reaches onClick, which retries the load.
            emptyView.setOnClickListener(this);
            emptyViewStub = null;
        }
    }

    /** 请求主播列表(第一页) */
    private void loadFirstPage() {
        // Cancels any first-page request still in flight, so only the newest reply reaches
        // speakersCallback through speakersRequest.
        cancelSpeakersRequest();
        int rows = pageSize;
        // Resets paging so the next loadNextPage asks for page 1.
        page = 0;
        HttpCallback callback = speakersCallback;
        String tagName = categoryTag.getTagName();
        int type = getSpeakerType();
        // The sixth argument is 1 here and 0 in loadNextPage; the other extra arguments match.
        speakersRequest = new SpeakersQryByCategRequest(0, rows, callback,
                tagName, type, 1, 0, 1, 0);
        speakersRequest.send(activity);
    }

    private int getSpeakerType() {
        int type;
        // Passes through type 1 or 2 unchanged and throws for any other value, the same rule as
        // getTypeName.
        if (this.type == 2) {
            type = 2;
        } else if (this.type == 1) {
            type = 1;
        } else {
            throw new IllegalArgumentException(String.format(
                    "error type %s", this.type));
        }
        return type;
    }

    private void cancelSpeakersRequest() {
        if (speakersRequest != null) {
            speakersRequest.cancel();
            speakersRequest = null;
        }
    }

    /** 是否有要显示主播资源 */
    private boolean hasSpeakers() {
        return speakerResult != null && speakerResult.size() > 0;
    }

    /** 请求下一页 @return false 已经没有更多数据了 */
    private boolean loadNextPage() {
        // page is incremented before sending, and moreCallback decrements it on failure. For
        // example, after a first load at page 0, the first scroll requests page 1.
        if (speakerResult != null && speakerResult.hasMore()) {
            // Drops any load-more still pending so two replies cannot append twice.
            cancelMoreRequest();
            page++;
            int rows = pageSize;
            HttpCallback callback = moreCallback;
            String tagName = categoryTag.getTagName();
            moreRequest = new SpeakersQryByCategRequest(page, rows, callback,
                    tagName, getSpeakerType(), 0, 0, 1, 0);
            moreRequest.send(activity);
            return true;
        }
        return false;

    }

    private void cancelMoreRequest() {
        if (moreRequest != null) {
            moreRequest.cancel();
            moreRequest = null;
        }
    }

    /** 刷新 adapter */
    private void refreshAdapter() {
        // The first call creates the adapter and attaches it to the list. Later calls hand over
        // the current speaker list, or an empty list when no result is loaded.
        if (adapter == null) {
            ArrayList<Speaker> items = speakerResult != null
                    && speakerResult.speakers != null ? speakerResult.speakers
                    : new ArrayList<Speaker>();
            adapter = new VirtualAnchorAdapter(items, this,
                    new RoundBackgroundHelper(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSpeakers(speakerResult != null
                    && speakerResult.speakers != null ? speakerResult.speakers
                    : new ArrayList<Speaker>());
        }
    }

    private void loadBanners() {
        // Cancels any earlier banner request. getTypeName throws before sending for types other
        // than 1 and 2.
        cancelBannersRequest();
        bannersRequest = new BannersRequest(getTypeName(), bannersCallback);
        bannersRequest.send(activity);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
        // 更新UI显示数据
            case 100010: {
                showBanners(banners);
                refreshAdapter();
                handler.postDelayed(hideRefreshTask, TIME_REFRESH);
                break;
            }
            default :
                break;
        }
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int tag) {
    }

    @Override
    public void onSpeakerSelected(Speaker speaker, int pos) {
        // Only anchors with a non-blank audio URL play. When the host is
        // VirtualAnchorSelectActivity, its release() is called before playback starts.
        if (speaker != null && StringUtils.isNotBlank(speaker.audio_url)) {
            if (activity instanceof VirtualAnchorSelectActivity) {
                ((VirtualAnchorSelectActivity) activity).release();
            }
            int result = startPlayback(speaker.audio_url, pos, 0);
            // The highlighted row moves only when startPlayback returns 1.
            if (result == 1) {
                adapter.setSelectedPosition(pos);
            }
        }
    }

    @Override
    public void onItemClick(Speaker speaker, int pos) {
        Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
        // The detail screen gets the whole loaded list plus the tapped index, so it can page
        // through the anchors.
        intent.putExtra("speakers", speakerResult.speakers);
        intent.putExtra("index", pos);
        startActivityWithAnimForResult(intent, R.anim.push_left_in,
                R.anim.push_right_out);

        // Playback stops after the detail screen is launched.
        stopPlayback();
    }

    @Override
    public void onPlayClick(Speaker speaker, int pos) {
        Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
        // Same handling as onItemClick: the play button also opens the detail screen instead of
        // playing in place.
        intent.putExtra("speakers", speakerResult.speakers);
        intent.putExtra("index", pos);
        startActivityWithAnimForResult(intent, R.anim.push_left_in,
                R.anim.push_right_out);

        stopPlayback();
    }

    @Override
    public void onMakeClick(Speaker speaker, int pos) {
        // Playback stops before the create screen opens. The intent is marked with fromtype 2
        // below.
        stopPlayback();

        // 开始制作
        Intent intent = CreateWorkPresenter.buildCreateIntent(activity, null,
                speaker, null, Integer.MIN_VALUE, null, null, null,
                null, null);
        intent.putExtra("fromtype", 2);
        startActivityWithAnim(intent);
    }

    @Override
    protected void onLazyLoad() {
        // Anchors already in memory, restored or loaded earlier, are just rebound; otherwise the
        // cached copy is read.
        if (speakerResult != null && speakerResult.size() > 0) {
            refreshAdapter();
        } else {
            AppCache.post(new Runnable() {

                @Override
                public void run() {
                    // Without a category tag nothing is read, but message 100010 is still sent so
                    // the fragment renders whatever it holds.
                    if (categoryTag != null) {
                        speakerResult = AppCache.getAnchorList(type,
                                categoryTag.getTagName());
                        banners = AppCache.getBannersByTag(type,
                                categoryTag.getTagName());
                    }
                    handler.sendEmptyMessage(100010);
                }
            });

        }
    }

    @Override
    protected boolean canLazyLoad() {
        // true unless onCreate restored saved anchors or banners, so a restored fragment skips the
        // cache read.
        return firstLoad;
    }

    @Override
    protected void tryLazyLoad() {
        super.tryLazyLoad();
        if (adapter != null) {
            // Rebinds the rows after the base lazy-load check.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackComplete() {
        // Each playback state hook below redraws all rows after the base class handles the change.
        super.onPlaybackComplete();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackOpening() {
        super.onPlaybackOpening();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackPaused() {
        super.onPlaybackPaused();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void cancelBannersRequest() {
        if (bannersRequest != null) {
            bannersRequest.cancel();
            bannersRequest = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a restored fragment renders here, straight from the saved data and without a
        // request. With nothing saved it shows the no-resource empty text.
        if (!firstLoad) {
            // 再次打开或切换 fragment 后，需要刷新数据
            if ((speakerResult != null && speakerResult.size() > 0)
                    || (banners != null && banners.size() > 0)) {
                showBanners(banners);
                refreshAdapter();
            } else {
                showEmptyState(true, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail result with RESULT_OK and data is forwarded; the Speaker is read from the key
        // speakers and the price may be null.
        if (requestCode == REQUEST_CODE_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Speaker speaker = (Speaker) data
                            .getSerializableExtra("speakers");
                    Speaker_price_listResult price = (Speaker_price_listResult) data
                            .getSerializableExtra("price");
                    finishWithResult(speaker, price);
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LoadingDialog dlg = (LoadingDialog) dialog;
        int tag = dlg.getTag();
        // Only dialog tag 0 cancels the first-page request; other tags are ignored.
        if (tag == 0) {
            cancelSpeakersRequest();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            // Retries both loads from the empty view and shows a loading dialog that
            // speakersCallback dismisses.
            refreshData();
            showLoadingDialog(true, -1, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments categoryTag stays null and type stays 0, a value that getTypeName and
        // getSpeakerType reject.
        if (args != null) {
            categoryTag = (Tag) args.getSerializable(KEY_TAG);
            type = args.getInt(KEY_TYPE);
        }

        if (savedInstanceState != null) {
            speakerResult = (SpeakersQryByCategResult) savedInstanceState
                    .getSerializable("result");
            banners = (Banners_qryResult) savedInstanceState
                    .getSerializable("banner");
            // 如果有 result 或 banner，那么就不首次加载
            firstLoad = banners == null && speakerResult == null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_anchor_fragment, container,
                false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated finds the stub again, so the empty view is inflated anew for the
        // new view tree.
        emptyView = null;
        // All three requests are cancelled so no callback updates views from a destroyed layout.
        cancelBannersRequest();
        cancelSpeakersRequest();
        cancelMoreRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (speakerResult != null) {
            // Keys result and banner match what onCreate reads back. Null values are not written,
            // so a missing key restores as null.
            outState.putSerializable("result", speakerResult);
        }
        if (banners != null) {
            outState.putSerializable("banner", banners);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view tree brings a fresh stub, which inflateEmptyView uses the next time the empty
        // state is needed.
        emptyViewStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
        refreshLayout = (PtrClassicFrameLayout) view
                .findViewById(R.id.rotate_header_web_view_frame);
        // 下拉刷新属性
        refreshLayout.a(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // The header stays in place while a refresh is running.
        refreshLayout.setKeepHeaderWhenRefresh(true);// 刷新过程中保持不隐藏
        refreshLayout.setPtrHandler(refreshHandler);

        recyclerView = (XRecyclerView) view
                .findViewById(R.id.anchor_select_xrv);
        // 上拉加载属性
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Load-more calls go to loadMoreListener, which pages through loadNextPage.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(loadMoreListener);

        // The banner header is inflated without a parent. showBanners attaches it to the list only
        // once banners arrive.
        bannerView = LayoutInflater.from(getContext()).inflate(
                R.layout.sample_banner_layout, null);
        // The banner header is tagged with the marker string banner_view_tag under
        // R.id.banner_view_tag.
        bannerView.setTag(R.id.banner_view_tag, "banner_view_tag");
        // 初始化 banner
        initBanner(bannerView);

    }

}
