/*
 * Shows recommendation locations in a vertical pull-to-refresh list. On lazy load it first fills
 * the list from AppCache, and a pull starts a LocationQryRequest. Each successful response is
 * merged with the data already on screen, so visible slots of the same type keep their loaded
 * lists, and the result is then saved back to AppCache. After each list update, a delayed handler
 * message walks the visible rows and passes them to LocationDataLoader, whose onLoaded callback
 * redraws the matching row. Adapter click callbacks open detail screens and send SunflowerHelper
 * events, and playback callbacks redraw or reset the adapter's selection.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Location;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.LocationDataLoader;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.LocationQryRequest;
import com.iflytek.uvoice.http.request.VideoTemplatesRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.res.adapter.RecommendTabAdapter;
import com.iflytek.uvoice.res.scene.SceneSelectActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

/**
 * 大首页
 */
@Deprecated
public class RecommendTabFragment extends BaseBusinessFragment implements View.OnClickListener,
        HttpCallback, LocationDataLoader.Callback,
        RecommendTabAdapter.RecommendTabListener, PtrHandler {

    /**
     * Used to find which rows are on screen for merging and for load reporting.
     */
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private RecommendTabAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Current data shared by the adapter, merging and reporting; onLazyLoad may assign it from the
     * AppCache runnable.
     */
    private LocationQryResult locations;
    /**
     * The only location request whose response is accepted; onResponse compares it by identity, so
     * older requests are ignored.
     */
    private LocationQryRequest locationRequest;

    /**
     * Set to null after the first inflation, so the empty view is inflated at most once.
     */
    private ViewStub emptyStub;
    private TextView emptyText;
    private View emptyView;

    private View guideView;

    /**
     * Set to null in onDestroy after its pending loads are cancelled.
     */
    private LocationDataLoader exposureHelper;

    /**
     * 合并2次请求的推荐位数据
     */
    private void mergeLocations(LocationQryResult newResult) {
        // An empty new result is left untouched, and onResponse then replaces the old data with
        // it.
        if (newResult.locationSize() <= 0) {
            //不处理
        } else if (locations != null && locations.locationSize() > 0) {
            //第一次加载旧的推荐位数据
            final int oldSize = locations.locationSize();
            //第二次加载后，获取当前屏幕中的最后一个可见view的位置
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            //当前屏幕中可显示的view数量，与新的数据size做比较
            int displayCount = lastVisibleItemPosition + 1;
            // Only slots that exist in the old data and are on screen are merged; e.g. oldSize 10
            // and last visible position 3 give displayCount 4, so slots 0 to 3 are checked.
            int size = oldSize > displayCount ? displayCount : oldSize;
            int newSize = newResult.locationSize();
            for (int i = 0; i < size; i++) {
                //两边都在
                if (i < newSize && newResult.locations.get(i) != null && locations.locations.get(i) != null) {
                    int factor = newResult.locations.get(i).getType();
                    if (factor == locations.locations.get(i).getType()) {
                        //同一位置，同一类别时，合并
                        switch (factor) {
                            // The cases have no break until 65, so a match copies its own list and
                            // every list in the cases below it; e.g. type 81 copies mCategorys,
                            // mWorks, mVideos and mSpeakers but not mBanners.
                            case 49:
                                newResult.locations.get(i).mBanners = locations.get(i).mBanners;
                                //往下走，注意顺序
                            case 81:
                                newResult.locations.get(i).mCategorys = locations.get(i).mCategorys;
                                //往下走，注意顺序
                            case 1:
                            case 2:
                                newResult.locations.get(i).mWorks = locations.get(i).mWorks;
                                //往下走，注意顺序
                            case 17:
                                newResult.locations.get(i).mVideos = locations.get(i).mVideos;
                                //往下走，注意顺序
                            case 65:
                                newResult.locations.get(i).mSpeakers = locations.get(i).mSpeakers;
                                break;
                            // Any other type keeps the lists that came with the new result.
                            default:
                                //非上述类别的不处理
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the program id, program name and location id to event params, and does nothing if
     * params, location or location.prog is null.
     */
    private void fillLocationParams(HashMap<String, String> params, Location location) {
        if (params != null && location != null && location.prog != null) {
            params.put("c_id", location.prog.prog_id);
            params.put("c_n", location.prog.prog_name);
            params.put("loc", String.valueOf(location.location_id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendtab, container, false);
        return view;
    }

    /**
     * The first call creates the adapter and attaches it; later calls only swap the list, and
     * showLoadState passes null to clear it.
     */
    private void updateAdapter(List<Location> adapterLocationList) {
        if (adapter == null) {
            adapter = new RecommendTabAdapter(activity, adapterLocationList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setLocations(adapterLocationList);
        }
    }

    /**
     * With isShow true it shows the empty view with the network-failure or no-resource text, hides
     * the list and clears the adapter; with false it shows the list again.
     */
    private void showLoadState(boolean isShow, boolean isNetFail) {
        if (isShow) {
            inflateEmptyView();
            // Skipped when the stub was missing, so the list stays visible in that case.
            if (emptyText != null && emptyView != null) {
                if (isNetFail) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                updateAdapter(null);

            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the visible positions, clamped to the data range; true fills each location from cached
     * data, false starts a load. The caller must make sure locations is non-null.
     */
    private void reportVisibleItems(boolean lastLocation) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int size = locations.locationSize();
        for (int index = first; index <= last; index++) {
            if (index >= 0 && index < size) {
                Location location = locations.get(index);
                if (lastLocation) {
                    exposureHelper.fillCachedData(location);
                } else {
                    exposureHelper.load(location);
                }
            }
        }
    }

    /**
     * Shows the list right away and runs the refresh layout call 600 ms later on its own message
     * queue.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            showLoadState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.e();
                }
            }, 600);
        }
    }

    /**
     * Cancels the previous request first, so only the newest one can match locationRequest in
     * onResponse.
     */
    private void loadLocations() {
        cancelLocationRequest();
        locationRequest = new LocationQryRequest(this, 1);
        locationRequest.send(activity);
    }

    private void cancelLocationRequest() {
        if (locationRequest != null) {
            locationRequest.cancel();
            locationRequest = null;
        }
    }

    /**
     * The empty text is looked up through the empty_image id inside the inflated layout.
     */
    private void inflateEmptyView() {
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyStub = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // Loading more is disabled, so new data arrives only through a pull-to-refresh.
        recyclerView.setLoadingMoreEnabled(false);//是否支持加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, locations now on screen that are not yet valid get another
                // load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportInvalidVisibleItems();
                }
            }
        });

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.a(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Makes this fragment the refresh handler, so onRefreshBegin and checkCanDoRefresh drive
        // the pull.
        refreshLayout.setPtrHandler(this);

        emptyStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        guideView = view.findViewById(R.id.guide);
        guideView.setOnClickListener(this);

        // The loader reports finished locations back through onLoaded.
        exposureHelper = new LocationDataLoader(activity, this);

        // This request and the four after it only log their results; none of them reaches the list
        // or the adapter.
        BannersRequest bannerRequest = new BannersRequest("APP首页", new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse, int tag) {
                Log.d("haoran", "onRequestResponse: 顶部banner:" + ((Banners_qryResult) httpResponse).banners);

            }

        });
        bannerRequest.send(getContext());

        bannerRequest = new BannersRequest("APP首页专题", new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse, int tag) {
                Log.d("haoran", "onRequestResponse 配音专题: " + ((Banners_qryResult) httpResponse).banners);

            }
        });
        bannerRequest.send(getContext());


        WorksListRequest worksRequest = new WorksListRequest("2",new HttpCallback(){

            @Override
            public void onResponse(HttpResponse2 httpResponse, int i) {
                Log.d("haoran", "onRequestResponse 真人样音: " + ((WorksRequestResult) httpResponse).works);

            }
        });
        worksRequest.send(getContext());

        worksRequest = new WorksListRequest("1", new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse, int i) {
                Log.d("haoran", "onRequestResponse 合成样音: " + ((WorksRequestResult) httpResponse).works);

            }
        });
        worksRequest.send(getContext());

        VideoTemplatesRequest videoTemplatesRequest = new VideoTemplatesRequest("1",new HttpCallback(){

            @Override
            public void onResponse(HttpResponse2 httpResponse, int i) {
                Log.d("haoran", "onRequestResponse 视频合成配音: " + ((VideoTemplatesRequestResult) httpResponse).videoTemplates);
            }
        });
        videoTemplatesRequest.send(getContext());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending loads from calling onLoaded after the fragment is destroyed.
        if (exposureHelper != null) {
            exposureHelper.cancelAll();
            exposureHelper = null;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The page start and page end events share the 0300000_06 id so they can be paired.
        if (visible) {
            onFragmentShow();
            SunflowerHelper.onPageStart(getContext(),
                    "0300000_06");
        } else {
            onFragmentHide();
            SunflowerHelper.onPageEnd(getContext(),
                    "0300000_07",
                    "0300000_06");
        }
    }

    @Override
    protected void onPlaybackOpening() {
        super.onPlaybackOpening();
        // Redraws the rows so they pick up the new playback state.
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

    @Override
    protected void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            // -1, -1 clears the selected row and item, and the player is dropped, so no row shows
            // as playing.
            adapter.setSelection(-1, -1);
            adapter.setPlayer(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackComplete() {
        // Clears the selection in the same way as onPlaybackError.
        if (adapter != null) {
            adapter.setSelection(-1, -1);
            adapter.setPlayer(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLazyLoad() {
        //如果locations为空，或者数据量为空
        if (locations == null || locations.locationSize() <= 0) {
            AppCache.post(new Runnable() {
                @Override
                public void run() {
                    //如果内存中的locations为空，则从Cache中获取
                    locations = AppCache.getLocation();
                    handler.sendEmptyMessage(100010);
                }
            });
        }
        // This runs on every lazy load, whether or not the cache was read.
        onFragmentShow();
        SunflowerHelper.onPageStart(activity, "0300000_06");
    }

    @Override
    protected void tryLazyLoad() {
        // Only redraws existing rows and loads nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Applies the cached data, then waits 200 ms for 100011 so the layout has visible
            // positions to report; finishRefresh runs even when the cache was empty.
            case 100010:
                //第一次加载数据，执行创建更新view
                if (locations != null && locations.locationSize() > 0) {
                    updateAdapter(locations.locations);
                    handler.sendEmptyMessageDelayed(100011, 200);
                }
                finishRefresh();
                break;
            case 100011:
                //第一次加载数据之后 上报 true
                reportVisibleItems(true);
                break;
            case 100012:
                // Starts real loads for the visible rows after a network response.
                reportVisibleItems(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(
            HttpResponse2 httpResponse, final int i) {
        refreshLayout.d();
        // Responses from cancelled or older requests fail this identity check and are dropped.
        if (httpResponse != null && locationRequest == httpResponse.getHttpRequest()) {
            // Tags 1 and 2 show the network-failure view only when nothing is displayed; otherwise
            // the old list stays.
            if (i == 1) {
                if (locations == null || locations.locations.isEmpty()) {
                    showLoadState(true, true);
                }
            } else if (i == 2) {
                if (locations == null || locations.locations.isEmpty()) {
                    showLoadState(true, true);
                }
            } else if (i == 0) {
                // Tag 0 carries the parsed location result.
                LocationQryResult result = (LocationQryResult) httpResponse;
                if (result.requestSuccess()) {
                    // Merging must come before the assignment, because mergeLocations reads the
                    // old locations.
                    mergeLocations(result);
                    locations = result;
                    if (result.locationSize() > 0) {
                        showLoadState(false, false);
                        updateAdapter(locations.locations);

                        //上报
                        handler.sendEmptyMessageDelayed(100012, 200);
                    } else {
                        showLoadState(true, false);
                    }
                    // Saved even when the result is empty, so the cache follows the latest
                    // successful response.
                    AppCache.saveLocation(locations);
                } else {
                    showLoadState(true, false);
                }
            }
        }
    }

    @Override
    public void onLoaded(Location location) {
        if (location != null) {
            int size = locations.locationSize();
            for (int i = 0; i < size; i++) {
                if (locations.get(i).location_id == location.location_id) {
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 虚拟主播详情页
     */
    @Override
    public void onSpeakerClick(Speaker speaker, Location location, int index, int position) {
        // The whole speaker list of the location goes to the detail screen, with position as the
        // start index.
        if (speaker != null) {
            Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
            intent.putExtra("speakers", location.mSpeakers);
            intent.putExtra("index", position);
            startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sp_n", speaker.speaker_name);
            params.put("sp_id", speaker.speaker_no);
            params.put("i", String.valueOf(position));
            fillLocationParams(params, location);
            SunflowerHelper.onEvent(getContext(), "0300012_01", params);
        }
    }

    /**
     * 视频配音详情页面
     */
    @Override
    public void onVideoTemplateClick(VideoTemplate videoTemplate, Location location, int index, int position) {
        // Opens the video detail screen and sends an event with the template id, name and
        // position.
        if (videoTemplate != null) {
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("video_template", videoTemplate);
            startActivityWithAnim(intent);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("vd_tp_id", videoTemplate.id);
            params.put("vd_tp_n", videoTemplate.name);
            params.put("i", String.valueOf(position));
            fillLocationParams(params, location);
            SunflowerHelper.onEvent(getContext(), "0300014_01", params);
        }
    }

    /**
     * 合成配音、真人配音的标签点击，统计
     *
     * @param category 分类
     * @param location 当前推荐位的progid
     * @param index    推荐位位置
     * @param position 标签所在的位置
     */
    @Override
    public void onWorksCategoryClick(Works works, Category category, Location location, int index, int position) {
        if (category != null) {
            // Category id "1" opens the all-categories screen, and any other id opens that
            // category's detail.
            if ("1".equals(category.category_id)) {
                startActivityWithAnim(new Intent(activity, AllCategoryActivity.class));
            } else {
                Intent intent = new Intent(activity, CategoryDetailActivity.class);
                intent.putExtra("extra_category", category);
                startActivityWithAnim(intent);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            fillLocationParams(params, location);
            // Type 81 sends 0300004_01 for id "1" and 0300003_01 otherwise. Type 2 sends
            // 0300010_01, adding the works fields only when works is non-null. Any other type
            // sends no event.
            if (location.getType() == 81) {
                params.put("au_c_n", category.category_name);
                params.put("au_c_id", category.category_id);
                params.put("i", String.valueOf(position));
                if ("1".equals(category.category_id)) {
                    SunflowerHelper.onEvent(getContext(), "0300004_01", params);
                } else {
                    SunflowerHelper.onEvent(getContext(), "0300003_01", params);
                }
            } else if (location.getType() == 2) {
                if (works != null) {
                    params.put("au_tp_n", works.works_name);
                    params.put("au_tp_id", works.works_id);
                    params.put("i", String.valueOf(position));
                    params.put("tag_c_n", category.category_name);
                    params.put("tag_c_id", category.category_id);
                }
                SunflowerHelper.onEvent(getContext(), "0300010_01", params);

            }
        }
    }

    /**
     * 合成配音、真人配音的专区里的点击，直接进入声音
     */
    @Override
    public void onWorksClick(Works works, Location location, int index, int position) {
        // Opens works playback for a result, and sends an event only for location types 1 and 2.
        if (works != null) {
            Intent intent = new Intent(activity, WorksPlayActivity.class);
            intent.putExtra("works", works);
            intent.putExtra("prog", location.prog);
            startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("au_tp_n", works.works_name);
            params.put("au_tp_id", works.works_id);
            params.put("i", String.valueOf(position));
            fillLocationParams(params, location);
            if (location.getType() == 1) {
                SunflowerHelper.onEvent(getContext(), "0300005_01", params);
            } else if (location.getType() == 2) {
                SunflowerHelper.onEvent(getContext(), "0300008_01", params);
            }
        }
    }

    @Override
    public void onWorksMoreClick(Works works, Location location, int index, int position) {
        // Requires a non-blank audio URL, and builds the params before playback starts.
        if (works != null && StringUtils.isNotBlank(works.audio_url)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("au_tp_n", works.works_name);
            params.put("au_tp_id", works.works_id);
            params.put("au_tp_n", works.works_name);
            params.put("i", String.valueOf(position));
            fillLocationParams(params, location);
            // A return value of 1 marks the row as selected and attaches the current player before
            // the event; 0 sends only the _04 event; any other value sends nothing.
            int playValue = startPlayback(works.audio_url, position, index);
            if (playValue == 1) {
                if (adapter != null) {
                    adapter.setSelection(index, position);
                    adapter.setPlayer(currentMedia);
                }
                if (location.getType() == 1) {
                    SunflowerHelper.onEvent(getContext(), "0300006_03", params);
                } else if (location.getType() == 2) {
                    SunflowerHelper.onEvent(getContext(), "0300009_03", params);
                }
            } else if (playValue == 0) {
                if (location.getType() == 1) {
                    SunflowerHelper.onEvent(getContext(), "0300006_04", params);
                } else if (location.getType() == 2) {
                    SunflowerHelper.onEvent(getContext(), "0300009_04", params);
                }
            }
        }
    }

    @Override
    public void onBannerClick(Banner banner,Location location, int index) {
        if (banner != null && StringUtils.isNotBlank(banner.link_url)) {
            // http and https links open in the in-app web page; any other link is parsed as a Uri
            // and handed to the transit activity.
            if (banner.link_url.startsWith("http://")
                    || banner.link_url.startsWith("https://")) {
                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
                startActivityWithAnim(intent);
            } else {
                Intent intent = new Intent(activity, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
                startActivityWithAnim(intent);
            }

            //点击事件
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ba_id", banner.banner_id);
            params.put("ba_n", banner.banner_name);
            // The banner's index, not a list position, is reported as i.
            params.put("i", String.valueOf(index));
            fillLocationParams(params, location);
            SunflowerHelper.onEvent(getContext(), "0300001_01", params);
        }
    }

    private void reportInvalidVisibleItems() {
        // Scrolling can stop before any data is loaded, so a null list is skipped.
        if (locations == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int size = locations.locationSize();
        for (int index = first; index <= last; index++) {
            if (index >= 0 && index < size) {
                Location location = locations.get(index);
                // Only invalid locations are filled from cache and then loaded, so rows already
                // valid are not fetched again.
                if (!location.valid()) {
                    exposureHelper.fillCachedData(location);
                    exposureHelper.load(location);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view calls finishRefresh, which hides the empty view; it does not
        // start a request.
        if (v == emptyView) {
            finishRefresh();
        } else if (v == guideView) {
            openSceneSelect();
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull replaces the current data through onResponse.
        loadLocations();
        SunflowerHelper.onEvent(getContext(), "0300000_20");
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the recycler view rather than the content view passed in, so a pull is allowed
        // only when the list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    private void openSceneSelect() {
        Intent intent = new Intent();
        intent.setClass(getContext(), SceneSelectActivity.class);
        // The guide opens scene selection with scene type 1.
        intent.putExtra("scene type",1);
        startActivityWithAnim(intent);
    }
}
