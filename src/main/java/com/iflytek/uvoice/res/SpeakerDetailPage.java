/*
 * Shows a detail page for one speaker picked from a list: a swipeable card pager of speaker
 * headers above a paged list of that speaker's works, plus a create button. Settling on a card
 * calls selectSpeaker, which rebuilds the list adapter and then either reuses cached works and
 * prices or first fetches full speaker details, whose response triggers the works and price loads.
 * All HTTP responses reach one onResponse, which routes them by comparing the request object with
 * the fields holding the live requests. Playback callbacks redraw the header play button and the
 * works rows, with audioActive marking whether the playing audio was started from the header. The
 * create path either hands the chosen speaker back to the caller or opens the creation screen.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.SimplePagerAdapter;
import com.iflytek.controlview.ViewPager;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.SpeakerWorksQryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.adapter.VirtualAnchorDetailAdatper;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.widget.VipDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主播详情
 *
 */
public class SpeakerDetailPage extends BasePlayerTab implements View.OnClickListener, HttpCallback,
        VirtualAnchorDetailAdatper.OnWorksClickListener, XRecyclerView.a_2 {
    /**
     * The list the pager pages through; entries are replaced in place once full details for a
     * speaker have been fetched.
     */
    private ArrayList<Speaker> speakers;
    private Speaker speaker;
    /**
     * Works pages kept per speaker_no for the life of the page, so swiping back to a speaker
     * reuses what was already loaded instead of querying again.
     */
    private Map<String, SpeakerWorksQryResult> worksCache = new HashMap<>();
    /**
     * Price lists kept per speaker_no; openCreate reads from here, so the price passed on is null
     * until a price response for that speaker has been stored.
     */
    private Map<String, Speaker_price_listResult> priceCache = new HashMap<>();
    /**
     * Index into speakers of the selected speaker; kept in step with the pager by selectSpeaker.
     */
    private int speakerPosition;
    /**
     * When true, openCreate returns the speaker to the calling activity as a result instead of
     * starting the creation screen.
     */
    private boolean returnResultMode = false;

    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VirtualAnchorDetailAdatper adapter;
    private TextView createButton;

    private View contentLayout;
    private View failedView;
    private ViewStub failedViewStub;
    private ViewPager cardPager;

    /**
     * The request fields double as identity keys in onResponse: a response is handled only if its
     * request is still the one held here.
     */
    private SpeakerQryRequest speakerRequest;
    private SpeakerWorksQryRequest worksRequest;
    private SpeakerPriceListRequest priceRequest;
    private SpeakerWorksQryRequest moreWorksRequest;
    /**
     * Works of the current speaker accumulated so far; its mCurPageIndex and hasMore drive the
     * next load-more request.
     */
    private SpeakerWorksQryResult worksResult;

    /**
     * Last page reported by onPageSelected; applied only once scrolling settles.
     */
    private int currentPage;
    /**
     * True only while the audio in the player was started from the header play button, so the
     * header button does not react to works audio.
     */
    private boolean audioActive = false;

    /**
     * An out-of-range index leaves speaker null and resets the position to 0; createView then
     * calls selectSpeaker(0), which picks the first entry.
     */
    public SpeakerDetailPage(AnimationActivity context,
                             ArrayList<Speaker> speakers, int currentIndex, boolean returnResult) {
        super(context);
        this.speakers = speakers;
        this.speakerPosition = currentIndex;
        if(speakerPosition >= 0 && speakerPosition < speakers.size()) {
            speaker = speakers.get(speakerPosition);
        } else {
            speakerPosition = 0;
        }
        this.returnResultMode = returnResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Prices are only looked up for speaker_type 1; a non-empty cached list is applied at once,
     * otherwise a fresh request replaces any pending one.
     */
    private void loadPrices(){
        if(speaker!=null){
            if(speaker.speaker_type == 1){
                // The result's size must be above zero to count as a hit, so an empty cached list
                // is fetched again.
                Speaker_price_listResult prices = priceCache.get(speaker.speaker_no);
                if(prices!=null && prices.size()>0){
                    speaker.realPrices = prices.speakerPrices;
                    adapter.notifyDataSetChanged();
                }else{
                    cancelPriceRequest();
                    priceRequest = new SpeakerPriceListRequest(this, speaker.speaker_no, 20, 0);
                    priceRequest.send(activity);
                }
            }
        }
    }

    private void cancelPriceRequest(){
        if(priceRequest!=null){
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    /**
     * Looks for works first in the in-memory map, then in CacheManager, and only queries the
     * server when both are empty.
     */
    private void loadWorks() {
        if (speaker != null) {
            SpeakerWorksQryResult res = worksCache.get(speaker.speaker_no);
            // A hit from CacheManager is copied into worksCache so the next selection of this
            // speaker skips that lookup.
            if(res==null || res.size()<=0){
                res = CacheManager.getSpeakerWorks(speaker.speaker_no);
                if(res!=null && res.size()>0){
                    worksCache.put(speaker.speaker_no, res);
                }
            }
            if(res!=null && res.size()>0){
                // A cache hit ends the loading dialog that requestSpeaker may have opened, since
                // no works response will arrive to dismiss it.
                dismissLoadingDialog();
                worksResult = res;
                adapter.addWorks(worksResult.works);
            }else{
                cancelWorksRequest();
                // The first page request; any earlier works request is cancelled first so a stale
                // response cannot match worksRequest in onResponse.
                worksRequest = new SpeakerWorksQryRequest(this, 0, 20, true, speaker.speaker_no);
                worksRequest.send(activity);
            }

        }
    }

    private void cancelWorksRequest() {
        if (worksRequest != null) {
            worksRequest.cancel();
            worksRequest = null;
        }
    }

    /**
     * 加载下一页作品列表
     *
     * @return 没有更多作品时返回 false
     */
    private boolean loadMoreWorks() {
        // Returns false when nothing is loaded yet or the last result reports no more pages; i_
        // then calls recyclerView.b().
        if (speaker != null && worksResult != null && worksResult.hasMore()) {
            // Asks for the page after the last one held: after page 0 it requests page 1.
            // onMoreWorksLoaded stores that page index back into worksResult.
            moreWorksRequest = new SpeakerWorksQryRequest(this, worksResult.mCurPageIndex + 1, 20, false, speaker.speaker_no);
            moreWorksRequest.send(activity);
            return true;
        }
        return false;
    }

    /**
     * The action depends on speaker_type: type 1 goes through openCreate, type 2 shows a customer
     * service dialog with the speaker's shop URL, and any other type does nothing.
     */
    private void onCreateButtonClick() {
        if (speaker != null) {
            HashMap<String, String> sunflowMap = new HashMap<>();
            sunflowMap.put("sp_n", speaker.speaker_name);
            sunflowMap.put("sp_id", speaker.speaker_no);
            sunflowMap.put("i", String.valueOf(speakerPosition));
            if(speaker.speaker_type == 1){//虚拟人，快速合成
                openCreate(speaker);
                SunflowerHelper.onEvent(activity, "0703006_01", sunflowMap);
            } else if(speaker.speaker_type == 2){//真人
                CustomerServiceDialog dialog = new CustomerServiceDialog(activity, speaker.shop_mobile_url);
                dialog.show();
                SunflowerHelper.onEvent(activity, "0704006_01", sunflowMap);
            }
        }
    }

    //==================================VIP dialog=======================================
    private UserVipInfoRequest vipInfoRequest;
    private FreeWorksQueryRequest freeWorksRequest;

    /**
     * Records a statistics event when an activity is attached, then opens the VIP center from the
     * clicked view's context.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(activity != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("so_ty", "1");
                SunflowerHelper.onEvent(activity, "1102001_01", params);
            }

            VipHelper.openVipCenter(v.getContext());
        }
    };

    /**
     * A VIP user goes straight to creation; a non-VIP or unsuccessful answer moves on to the free
     * works query, which decides whether the VIP dialog is shown.
     */
    private HttpCallback vipInfoListener = new HttpCallback() {
        @Override
        public void onResponse(HttpResponse2 response, int errorCode) {
            if (errorCode == 0) {
                UserVipInfoRequestResult res = (UserVipInfoRequestResult) response;
                if (res.requestSuccess()){
                    if(VipHelper.isVipUser(res)){
                        dismissLoadingDialog();
                        openCreate(speaker);
                        return;
                    }
                }
                requestFreeWorks();
            } else {
                // On a transport error the VIP check is skipped and creation opens anyway.
                dismissLoadingDialog();
                openCreate(speaker);
            }
        }
    };

    private void cancelVipInfoRequest() {
        if (vipInfoRequest != null) {
            vipInfoRequest.cancel();
        }
    }

    private void requestFreeWorks(){
        cancelFreeWorksRequest();
        freeWorksRequest = new FreeWorksQueryRequest(freeWorksListener);
        freeWorksRequest.send(activity);
    }

    private void cancelFreeWorksRequest(){
        if(freeWorksRequest!=null){
            freeWorksRequest.cancel();
        }
    }

    /**
     * The loading dialog is closed on every outcome; only a successful answer shows the VIP
     * dialog, any failure falls back to opening creation.
     */
    private HttpCallback freeWorksListener = new HttpCallback() {
        @Override
        public void onResponse(HttpResponse2 response, int errorCode) {
            dismissLoadingDialog();
            if (errorCode == 0) {
                FreeWorksQueryResult res = (FreeWorksQueryResult) response;
                if (res.requestSuccess()) {
                    showFreeWorksDialog(res);
                } else {
                    openCreate(speaker);
                }
            } else {
                openCreate(speaker);
            }
        }
    };
    //==================================VIP dialog=======================================

    private void initViews(View header) {
        // The passed view is the root layout inflated in createView; all child views are looked up
        // from it.
        contentLayout = header.findViewById(R.id.content_layout);
        recyclerView = (XRecyclerView) header.findViewById(R.id.recyclerview);
        createButton = (TextView) header.findViewById(R.id.create_btn);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Scroll events are logged only once a speaker is selected, because the event
                // chosen depends on speaker_type.
                if(speaker == null) return;

                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        if(2 == speaker.speaker_type){
                            SunflowerHelper.onEvent(activity,"0704001_02");
                        }else if(1 == speaker.speaker_type){
                            SunflowerHelper.onEvent(activity,"0703001_02");
                        }
                        break;
                    }
                    default: break;
                }
            }
        });
        createButton.setOnClickListener(this);
        // Sets the button text for the speaker chosen so far; it is set again each time
        // selectSpeaker or a detail response changes the speaker.
        updateCreateButton();

        // The failure view is left as a stub and inflated only on the first failure, by
        // ensureFailedView.
        failedViewStub = (ViewStub) header.findViewById(R.id.query_failed_view_stub);
    }

    @Override
    public void onTimedOut(LoadingDialog loadingDialog, int tag) {
    }

    /**
     * Both branches pause playback so audio from this page does not keep playing after leaving it.
     */
    private void openCreate(Speaker speaker){
        if(returnResultMode){
            Intent data = new Intent();
            data.putExtra("speakers", speaker);
            // Null when no price list for this speaker has been cached yet.
            data.putExtra("price", priceCache.get(speaker.speaker_no));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            pausePlayback();
        }else{
            Intent intent = CreateWorkPresenter.buildCreateIntent(
                    activity,
                    null,
                    speaker,
                    null, Integer.MIN_VALUE, null, null, null,
                    priceCache.get(speaker.speaker_no), null);
            // Marks where the creation screen was opened from; the value 2 is passed as-is.
            intent.putExtra("fromtype", 2);
            activity.startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
            pausePlayback();
        }
    }

    /**
     * Fills one pager card from a speaker; used both when the pager creates a card and when fuller
     * details arrive for the shown speaker.
     */
    private void bindSpeakerHeader(final Speaker speaker, View v){
        SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.header_img);
        if (StringUtils.isNotBlank(speaker.img_url)) {
            ImageLoader.loadUrl(img, speaker.img_url);
        } else {
            img.setImageDrawable(activity.getResources().getDrawable(R.drawable.auther_img));
        }
        TextView name = (TextView) v.findViewById(R.id.anchor_name);
        name.setText(speaker.speaker_name);
        TextView tag = (TextView) v.findViewById(R.id.anchor_tag);
        // Only the first label is shown; the tag view is hidden when there are no labels or the
        // first one is null.
        if(speaker.labels!=null && speaker.labels.size()>0 && speaker.labels.get(0)!=null){
            tag.setVisibility(View.VISIBLE);
            VirtualAnchorAdapter.bindLabel(new RoundBackgroundHelper(activity), speaker.labels.get(0), tag);
        }else{
            tag.setVisibility(View.GONE);
        }

        TextView tagVipFree = (TextView) v.findViewById(R.id.tag_vip_free);
        tagVipFree.setVisibility(VipHelper.isSpeakerVip(speaker) ? View.VISIBLE : View.GONE);

        TextView dial = (TextView) v.findViewById(R.id.anchor_dialect);
        dial.setText(speaker.speaker_language);
        TextView category = (TextView) v.findViewById(R.id.anchor_category);
        category.setText(speaker.speaker_specialty);

        //play
        PlayButton play = (PlayButton) v.findViewById(R.id.play);
        play.setPlayStatusIcon(R.drawable.anchor_list_play_start);

        // 播放声音
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // speakerPosition is read at click time, so the index logged is the currently
                // selected one rather than the card's own index.
                playSpeakerAudio(speaker, speakerPosition);
            }
        });
        play.setContentSize(DensityUtils.dip2px(42.0F, activity));
    }

    //==================================VIP dialog=======================================
    private void showFreeWorksDialog(FreeWorksQueryResult freeWorksResult){
        // The listener carries the speaker captured now, so the dialog's speaker button opens
        // creation for that speaker even if the selection changes meanwhile.
        new VipDialog(activity, new VipDialog.SpeakerClickListener(speaker) {
            @Override
            public void onClick(View view) {
                openCreate(getSpeaker());
            }
        }, vipClickListener, freeWorksResult.count).show();
    }
    //==================================VIP dialog=======================================

    private void showLoadFailed(boolean failed, boolean networkError) {
        // failed=true swaps the content for the failure view, with networkError choosing between
        // the network tip and the try-again tip; failed=false restores the content.
        if (failed) {
            ensureFailedView();
            // If the stub was never found the failure view stays null and the content is left
            // visible.
            if(failTipView!=null && failedView!=null){
                if(networkError) {
                    failTipView.setText(R.string.net_fail_tip);
                }else{
                    failTipView.setText(R.string.no_resource_try_click_again);
                }
                contentLayout.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if(failedView!=null){
                failedView.setVisibility(View.GONE);
            }
        }
    }

    private TextView failTipView;
    private void ensureFailedView() {
        // A ViewStub can be inflated only once, so the stub reference is dropped after inflating
        // and later calls reuse failedView.
        if (failedView == null && failedViewStub!=null) {
            failedView = failedViewStub.inflate();
            failTipView = (TextView) failedView.findViewById(R.id.empty_image);
            // Clicks on the failure view are handled in onClick as a retry of the speaker query.
            failedView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    /**
     * Each call creates a fresh adapter for the current speaker, discarding any works rows shown
     * before; works are then added by loadWorks.
     */
    private void bindAdapter() {
        adapter = new VirtualAnchorDetailAdatper(activity, speaker, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResponse(HttpResponse2 response, int errorCode) {
        // A response whose request is no longer held in any of these fields matches no branch and
        // is dropped, which is how superseded requests are ignored.
        if (response.getHttpRequest() == speakerRequest) {
            onSpeakerLoaded(response, errorCode);
        } else if (response.getHttpRequest() == worksRequest) {
            onWorksLoaded(response, errorCode);
        } else if (response.getHttpRequest() == moreWorksRequest) {
            onMoreWorksLoaded(response, errorCode);
        } else if(response.getHttpRequest() == priceRequest){
            onPriceLoaded(response, errorCode);
        }
    }

    /**
     * Replaces any pending detail query for the current speaker and opens the loading dialog,
     * which the works load later closes.
     */
    private void requestSpeaker(){
        if (speaker != null) {
            cancelSpeakerRequest();
            speakerRequest = new SpeakerQryRequest(this, speaker.speaker_no);
            speakerRequest.send(activity);
            showLoadingDialog(-1, true, -1);
        }
    }

    private void cancelSpeakerRequest(){
        if(speakerRequest!=null){
            speakerRequest.cancel();
            speakerRequest = null;
        }
    }

    /**
     * Error codes 1 and 2 both show the network failure tip; any other code is treated as a parsed
     * response.
     */
    private void onSpeakerLoaded(HttpResponse2 response, int errorCode){
        if(errorCode == 1) {
            dismissLoadingDialog();
            showLoadFailed(true, true);
        }else if(errorCode == 2){
            dismissLoadingDialog();
            showLoadFailed(true, true);
        }else{
            SpeakerQryResult res = (SpeakerQryResult) response;
            if (res.requestSuccess() && res.speaker!=null) {
                showLoadFailed(false, false);
                // The fuller speaker from the server replaces the selected one everywhere: the
                // visible card, the adapter, the button text and the list entry.
                speaker = res.speaker;
                // Cards carry speaker_no as their tag, set in the pager adapter, so the visible
                // card can be found and rebound; a card not currently created is skipped.
                View v = cardPager.findViewWithTag(speaker.speaker_no);
                if (v != null) {
                    bindSpeakerHeader(speaker, v);
                }
                bindAdapter();
                // Marks the speaker as fetched so later selections of it skip the detail query and
                // go straight to loadWorks and loadPrices.
                speaker.hasRequest = true;
                // Replaces the list entry at the same index, so the pager keeps its order and
                // later selections see the full object.
                speakers.remove(speakerPosition);
                speakers.add(speakerPosition, speaker);
                updateCreateButton();
                // The loading dialog is still open here; it is closed by loadWorks on a cache hit
                // or by onWorksLoaded.
                loadWorks();
                loadPrices();
            } else {
                dismissLoadingDialog();
                showLoadFailed(true, false);
            }
        }
    }

    /**
     * The loading dialog closes on any outcome, but only a successful, non-empty first page is
     * stored and shown.
     */
    private void onWorksLoaded(HttpResponse2 response, int errorCode) {
        dismissLoadingDialog();
        if (errorCode == 0) {
            SpeakerWorksQryResult res = (SpeakerWorksQryResult) response;
            if (res.requestSuccess() && res.size() > 0) {
                worksResult = res;
                // The page is saved both through CacheManager and in worksCache under the
                // speaker's number.
                CacheManager.saveSpeakerWorks(worksResult, speaker.speaker_no);
                worksCache.put(speaker.speaker_no, worksResult);
                // Calls a() before adding rows, then b() when no more pages exist or a(1) when
                // more can be loaded.
                recyclerView.a();
                adapter.addWorks(res.works);
                if (!worksResult.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            }
        }
    }

    /**
     * Error codes 1 and 2 show a network exception toast or a timeout toast, each followed by
     * recyclerView.a(-1).
     */
    private void onMoreWorksLoaded(HttpResponse2 response, int errorCode) {
        if (errorCode == 1) {
            showToastId(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (errorCode == 2) {
            showToastId(R.string.network_timeout);
            recyclerView.a(-1);
        } else {
            SpeakerWorksQryResult res = (SpeakerWorksQryResult) response;
            if (res.requestSuccess()) {
                if (res.size() > 0) {
                    worksResult.addList(res.works);
                    // If moreWorksRequest has already been cleared by selectSpeaker, the page
                    // index falls back to 0.
                    worksResult.mCurPageIndex = moreWorksRequest != null ? moreWorksRequest.pageIndex : 0;
                    adapter.addWorks(res.works);
                    if (!worksResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                    worksCache.put(speaker.speaker_no, worksResult);
                } else {
                    // A successful but empty page is treated as the end of the list.
                    recyclerView.b();
                }
            } else {
                // A server-side failure shows the server's message and passes 0 to recyclerView.a.
                showToast(res.getMessage());
                recyclerView.a(0);
            }
        }
    }

    private void onPriceLoaded(HttpResponse2 response, int errorCode){
        // Clears priceRequest so a later loadPrices starts a new request.
        cancelPriceRequest();
        if(errorCode == 0){
            Speaker_price_listResult res = (Speaker_price_listResult) response;
            if(res.requestSuccess() && res.size()>0){
                SpeakerPrice item = res.speakerPrices.get(0);
                // The first price entry must belong to the current speaker; this drops prices that
                // arrive after the user has moved to another speaker.
                if(item!=null && item.speaker_id!=null && item.speaker_id.equals(speaker.speaker_no)) {
                    speaker.realPrices = res.speakerPrices;
                    adapter.notifyDataSetChanged();
                    priceCache.put(speaker.speaker_no, res);
                }
            }
        }
    }

    /**
     * Every player state callback below does the same two things: redraw the header play button
     * and refresh the works rows so their play state follows the player.
     */
    @Override
    protected void onPlayerBuffering() {
        refreshPlayButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayerStart() {
        refreshPlayButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayerPause() {
        refreshPlayButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayerStop() {
        refreshPlayButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void showPlaybackError() {
        refreshPlayButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the speaker's sample audio when it has a non-blank URL; a status of 1 or 0 from
     * playUrl each logs its own event per speaker_type, other statuses log nothing.
     */
    public void playSpeakerAudio(Speaker audioSource,
                                 int position) {
        if (audioSource != null && StringUtils.isNotBlank(audioSource.audio_url)) {
            // Set before playUrl and refreshPlayButton so the header button treats the audio now
            // playing as its own.
            audioActive = true;
            int status = playUrl(audioSource.audio_url, position, 1);
            HashMap<String, String> sunflowerMap = new HashMap<>();
            sunflowerMap.put("sp_n", audioSource.speaker_name);
            sunflowerMap.put("sp_id", audioSource.speaker_no);
            sunflowerMap.put("i", String.valueOf(position));

            refreshPlayButton();
            if(status==1){
                if(adapter!=null){
                    updateCreateButton();
                }
                if(speaker!=null){
                    if(1 == speaker.speaker_type){
                        SunflowerHelper.onEvent(activity, "0703002_03", sunflowerMap);
                    }else if(2 == speaker.speaker_type){
                        SunflowerHelper.onEvent(activity, "0704002_03", sunflowerMap);
                    }
                }
            }else if(status==0){
                if(1 == speaker.speaker_type){
                    SunflowerHelper.onEvent(activity, "0703002_04", sunflowerMap);
                }else if(2 == speaker.speaker_type){
                    SunflowerHelper.onEvent(activity, "0704002_04", sunflowerMap);
                }
            }
        }
    }

    /**
     * Chooses one of three looks for the header button of the current speaker: playing, loading or
     * the start icon.
     */
    private void refreshPlayButton(){
        boolean showStart = false;
        boolean showPause = false;
        // Exceptions thrown here, for example with no speaker or pager yet, are printed and the
        // button is left as it was.
        try {
            View curView = cardPager.findViewWithTag(speaker.speaker_no);
            if(curView!=null){
                PlayButton play = (PlayButton) curView.findViewById(R.id.play);
                play.setPauseBgImg(R.drawable.list_play_pause);
                if (player != null) {
                    PlayerService service = PlayerServiceAccess.getPlayerService();
                    if (service != null) {
                        MediaItem playingItem = service.getCurrentItem();
                        MusicPlayer.PlayerState state = service.getPlayState();
                        // The header counts as active only if the player's current source equals
                        // the speaker's audio URL and the audio was started from the header.
                        if (playingItem != null && speaker != null
                                && playingItem.getSource() != null
                                && playingItem.getSource().equals(speaker.audio_url)
                                && audioActive) {
                            // OPENING or PREPARE shows loading and PLAYING shows playing with the
                            // current position; any other state ends the header's claim by
                            // clearing audioActive.
                            if (state == MusicPlayer.PlayerState.OPENING
                                    || state == MusicPlayer.PlayerState.PREPARE) {
                                showStart = true;
                            }else if(state==MusicPlayer.PlayerState.PLAYING){
                                showPause = true;
                            }else{
                                audioActive = false;
                                showStart = false;
                                showPause = false;
                            }
                        }else{
                            showStart = false;
                            showPause = false;
                        }
                    }else{
                        showStart = false;
                        showPause = false;
                    }
                }else{
                    showStart = false;
                    showPause = false;
                }
                if(showPause){
                    play.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
                }else if (showStart) {
                    play.showLoading();
                } else {
                    play.setPlayStatusIcon(R.drawable.anchor_list_play_start);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWorksPlayClick(Works curAudio,
                                 int position) {
        if (curAudio != null && StringUtils.isNotBlank(curAudio.audio_url)) {
            // Clears the header flag first, so even a works item with the same URL as the
            // speaker's sample does not drive the header button.
            audioActive = false;
            HashMap<String, String> sunflowerMap = new HashMap<>();
            if(speaker!=null){
                sunflowerMap.put("sp_n", speaker.speaker_name);
                sunflowerMap.put("sp_id", speaker.speaker_no);
            }
            sunflowerMap.put("au_tp_id", curAudio.works_id);
            sunflowerMap.put("au_tp_n", curAudio.works_name);
            sunflowerMap.put("i", String.valueOf(position));
            // A status of 1 or 0 from playUrl each logs its own event per speaker_type; other
            // statuses log nothing.
            int status = playUrl(curAudio.audio_url, position, 2);
            if(status==1){
                if(1 == speaker.speaker_type){
                    SunflowerHelper.onEvent(activity, "0703004_03", sunflowerMap);
                }else if(2 == speaker.speaker_type){
                    SunflowerHelper.onEvent(activity, "0704004_03", sunflowerMap);
                }
            }else if(status==0){
                if(1 == speaker.speaker_type){
                    SunflowerHelper.onEvent(activity, "0703004_04", sunflowerMap);
                }else if(2 == speaker.speaker_type){
                    SunflowerHelper.onEvent(activity, "0704004_04", sunflowerMap);
                }
            }
        }
    }

    /**
     * Builds the statistics map for any speaker, but only speaker_type 1 opens the category page
     * for the tapped tag name.
     */
    @Override
    public void onTagClick(Works curAudio,
                           String tagName, int position) {
        if(activity !=null && tagName != null){
            HashMap<String, String> sunflowerMap = new HashMap<>();
            if(speaker!=null){
                sunflowerMap.put("sp_n", speaker.speaker_name);
                sunflowerMap.put("sp_id", speaker.speaker_no);
            }
            sunflowerMap.put("au_tp_id", curAudio.works_id);
            sunflowerMap.put("au_tp_n", curAudio.works_name);
            sunflowerMap.put("i", String.valueOf(position));
            sunflowerMap.put("tag_c_n", tagName);
            if(1 == speaker.speaker_type){
                Intent intent = new Intent(activity, CategoryDetailActivity.class);
                Tag tagObj = new Tag();
                tagObj.setTagName(tagName);
                intent.putExtra("extra_tag", tagObj);
                activity.startActivityWithAnim(intent);
                SunflowerHelper.onEvent(activity, "0703005_01", sunflowerMap);
            }
        }
    }

    /**
     * Only speaker_type 1 opens the play screen for the tapped works item; other types do nothing.
     */
    @Override
    public void onWorksItemClick(Works works, int position) {
        if(works != null) {
            HashMap<String, String> sunflowerMap = new HashMap<>();
            if(speaker!=null){
                sunflowerMap.put("sp_n", speaker.speaker_name);
                sunflowerMap.put("sp_id", speaker.speaker_no);
            }
            sunflowerMap.put("au_tp_id", works.works_id);
            sunflowerMap.put("au_tp_n", works.works_name);
            sunflowerMap.put("i", String.valueOf(position));
            if(speaker.speaker_type == 1) {
                Intent intent = new Intent(activity, WorksPlayActivity.class);
                intent.putExtra("works", works);

                activity.startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
                SunflowerHelper.onEvent(activity, "0703003_01", sunflowerMap);
            }
        }
    }
    /**
     * Switches the page to the speaker at the given index: stops playback, drops pending works
     * loads, rebuilds the adapter and then loads from caches or fetches details first.
     */
    public void selectSpeaker(int position){
        speakerPosition = position;
        pausePlayback();
        // A load-more in flight belongs to the previous speaker, so it is cancelled and the
        // recycler view is told via c().
        if (moreWorksRequest != null) {
            moreWorksRequest.cancel();
            moreWorksRequest = null;
            recyclerView.c();
        }
        cancelWorksRequest();
        speaker = speakers.get(speakerPosition);
        updateCreateButton();
        bindAdapter();
        // Already fetched speakers reuse caches or request works and prices directly; others need
        // the detail query, whose response starts those loads.
        if(speaker.hasRequest){
            loadWorks();
            loadPrices();
        }else{
            requestSpeaker();
        }
    }

    /**
     * Cancels the VIP related requests and closes the page statistics opened in createView for the
     * current speaker type.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelVipInfoRequest();
        cancelFreeWorksRequest();

        if (speaker != null) {
            if(1 == speaker.speaker_type){
                SunflowerHelper.onPageEnd(activity, "0703000_07", "0703000_06");
            }else if(2 == speaker.speaker_type){
                SunflowerHelper.onPageEnd(activity, "0704000_07", "0704000_06");
            }
        }
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(R.layout.virtualanchor_detail_layout, null);
        initViews(root);
        // The adapter must exist before selectSpeaker runs. selectSpeaker is called here, before
        // cardPager is assigned, so its refreshPlayButton call lands in that method's catch block.
        bindAdapter();

        //展示头部信息
        selectSpeaker(speakerPosition);//先默认选中一个对象

        // 具体界面内容
        cardPager = (ViewPager) root.findViewById(R.id.anchor_card_pager);
        // The transformer scales cards by their distance from the centre; see CardPageTransformer.
        cardPager.setPageTransformer(true, new CardPageTransformer());
        if (speaker != null) {
            if(2 == speaker.speaker_type){
                SunflowerHelper.onPageStart(activity, "0704000_06");
            }else if(1 == speaker.speaker_type){
                SunflowerHelper.onPageStart(activity, "0703000_06");
            }
            // The pager adapter is only set when a speaker was selected; each card is built from
            // the list entry at its position.
            cardPager.setAdapter(new SimplePagerAdapter() {
                @Override
                public int getCount() {
                    return speakers.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.virtualanchor_detail_header_page_item, container, false);
                    container.addView(v);
                    Speaker speaker = speakers.get(position);
                    bindSpeakerHeader(speaker, v);
                    // The tag lets refreshPlayButton and onSpeakerLoaded find this card by speaker
                    // number.
                    v.setTag(speaker.speaker_no);
                    return v;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            });
            // Posting defers the jump to the selected card to a later turn of the main thread's
            // message queue, after createView has returned and the pager is attached.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    cardPager.setCurrentItem(speakerPosition);
                }
            });
            // onPageSelected only remembers the page; the selection is applied once scrolling
            // settles.
            cardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // Each time the state value reaches 0, header audio is released and
                    // currentPage is selected again, even if the page did not change.
                    if(arg0==0){
                        audioActive = false;
                        refreshPlayButton();
                        selectSpeaker(currentPage);
                    }
                }
            });
        }
        return root;
    }

    @Override
    public CharSequence getTitle() {
        return "主播详情";
    }

    /**
     * Shrinks side cards and pins each toward the centre card: cards on the left pivot on their
     * right edge, cards on the right on their left edge.
     */
    private static final class CardPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            final float normalizedPosition = 1.0f - Math.abs(position);
            // Example: position 0 gives scale 1.0, position 0.5 gives 0.875, and position -1 or 1
            // gives 0.75.
            final float scale = 0.75f + 0.25f * normalizedPosition;
            if (position < 0.0f) {
                ViewCompat.setPivotX(page, page.getWidth());
                ViewCompat.setPivotY(page, page.getHeight() / 2);
            } else if (position == 0.0f) {
                ViewCompat.setPivotX(page, page.getWidth() / 2);
                ViewCompat.setPivotY(page, page.getHeight() / 2);
            } else {
                ViewCompat.setPivotX(page, 0.0f);
                ViewCompat.setPivotY(page, page.getHeight() / 2);
            }

            ViewCompat.setScaleX(page, scale);
            ViewCompat.setScaleY(page, scale);
        }
    }

    /**
     * Called as the recycler view's loading listener; when loadMoreWorks starts no request,
     * recyclerView.b() is called.
     */
    @Override
    public void i_() {
        if(!loadMoreWorks()){
            recyclerView.b();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        // Only a loading dialog with tag 0 cancels the speaker and works queries; dialogs with
        // other tags leave requests running.
        switch (loadingDialog.getTag()) {
            case 0:
                cancelSpeakerRequest();
                cancelWorksRequest();
                break;
            default:
                break;
        }

    }

    /**
     * The failure view retries the speaker query, the create button starts the create flow; other
     * views are ignored.
     */
    @Override
    public void onClick(View v) {
        if(v==failedView){
            requestSpeaker();
        }else if(v==createButton){
            onCreateButtonClick();
        }
    }

    /**
     * Speaker types other than 1 and 2 leave the button text unchanged.
     */
    private void updateCreateButton() {
        if (speaker != null) {
            if(speaker.speaker_type == 1){
                createButton.setText(R.string.create_withvirtualanchor_tips);
            }else if(speaker.speaker_type == 2){
                createButton.setText(R.string.create_withrealanchor_tips);
            }
        }
    }
}
