/*
 * Shows a video template's details page and drives the path from editing its materials to
 * producing a video. A background cache read posts message 1501, which binds the cached template
 * and asks the server for a fresh copy; the reply is cached and the material list is rebuilt
 * through message 1502. Text rows are previewed as synthesized speech through PlayerService, and a
 * local broadcast receiver tracks playback and turns streamed audio into a cache file. Creating
 * runs in this order: text filtering, a sensitive-word audit, login, image upload, price lookup,
 * and then either a direct save or VideoCreateActivity.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ZoomHelper;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.musicplayer.LocalTrack;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.NetTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.TtsMediaItem;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ImageCropHelper;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.SynthesisPlayer;
import com.iflytek.uvoice.helper.VideoImageUploader;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.AppSynthServerConfigRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.share.VideoShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page object hosted by an activity. It is the callback target for HTTP replies, adapter row
 * actions, save results, uploads, crops and text audits, so most of its work happens inside those
 * callbacks rather than through direct calls.
 */
public class VideoTemplateDetail extends VideoPlayPage implements HttpCallback, VideoCreateAdapter.MaterialActionListener,
        VideoSaveTask.SaveCallback, VideoImageUploader.UploadCallback, ImageCropHelper.OnImageCroppedListener,
        SensitiveWordAuditHelper.AuditResponseListener {

    /**
     * Image material whose pick or crop is in progress; onImageCropped writes the resulting paths
     * into it.
     */
    private ImageMaterial mGalleryPrepareItem;
    /**
     * Last synthesis request built by onTextListen, kept so onSynthConfigResult can play it once
     * the server list arrives.
     */
    private SynthInfo mSynthInfo;
    /**
     * Item this page last handed to PlayerService. The receiver compares the service's current
     * item with it by reference to decide whether an event belongs to this page.
     */
    private MediaItem mCurPlayingItem;
    /**
     * Final cache path for audio streamed from the synthesis server. It is set together with
     * mSavePathTmp, and both are cleared when the stream-end broadcast renames the temp file to
     * this path.
     */
    private String mSavePath;
    private String mSavePathTmp;
    private PlayStateReceiver mPlayStateReceiver;
    /**
     * Time of the last onResume, in milliseconds; onCreateClicked reports the whole seconds
     * elapsed since then.
     */
    private long mStartTime;
    /**
     * Login state captured when create is clicked; it is forwarded as pre_login and reported as
     * has_pre_login.
     */
    private boolean mIsJustLogin;

    /**
     * Price list from the last successful price request. Once it is set, later create attempts
     * reuse it instead of requesting prices again.
     */
    private Video_price_listResult mPriceListResult;
    private LinearLayoutManager mLayoutManager;
    private XRecyclerView mListView;
    private View mCraeteLineView;
    private TextView mButtonCreate;
    private Tag mVideoCategory;
    private App_cfg_synth_serverResult mSynthServer;
    /**
     * Row that was playing before the current listen request, redrawn so its playing indicator
     * clears; -1 means none.
     */
    private int previousIndex = -1;
    /**
     * When false, requestTemplateDetail does nothing, so the page shows only the template it was
     * given or found in the cache.
     */
    private boolean mIsJustLoading = true;
    /**
     * Adapter row of the material being played or cropped. Text listening and image cropping share
     * it, so whichever action ran last owns it; -1 means none.
     */
    private int mPlayPosition = -1;
    private RelativeLayout mParentView;
    /**
     * Latest template detail result, taken from the cache first and then replaced by the server
     * reply.
     */
    private Video_template_detailResult dResult;
    private VideoTemplate mVideoTemplate;
    /**
     * Pending requests. onResponse matches replies to these fields by identity, and each cancel
     * helper nulls its field.
     */
    private VideoTemplateDetailRequest dRequest;
    private AppSynthServerConfigRequest sRequest;
    private VideoImageUploader mTaskManager;
    private VideoPriceListRequest mPriceRequest;
    private VideoCreateAdapter mListAdapter;


    private SensitiveWordAuditHelper mAudioTextUtil;
    private ImageCropHelper mVideoBgHelper;

    /**
     * Order id reported by onWorksSaved and passed to the next submitOrSave; it is null until a
     * save reports one.
     */
    private String scipttext;

    private ZoomHelper mZoomHelper;
    private SimpleDraweeView mImageView;


    /**
     * Category and template come from the caller; parent is the layout that the zoomed image view
     * is later added to.
     */
    public VideoTemplateDetail(AnimationActivity root, Tag category, VideoTemplate template, RelativeLayout parent, boolean isJustLoading) {
        super(root);
        mVideoCategory = category;
        mVideoTemplate = template;
        mParentView = parent;
        mIsJustLoading = isJustLoading;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        View view = inflater.inflate(R.layout.videodetail_layout, null);

        initViews(inflater, view);

        // Statistics event for opening the page, tagged with the category name and the template
        // name and id.
        HashMap<String, String> params = new HashMap<String, String>();
        addStatParams(params);
        SunflowerHelper.onEvent(activity, "0603000_06", params);

        return view;
    }

    /**
     * Registers for the player service's broadcasts plus configuration and phone actions; the
     * receiver reacts only to the player actions it checks by name.
     */
    private void registerScreenReceiver() {
        mPlayStateReceiver = new PlayStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("com.iflytek.woting.phone");
        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        // Registration is local, so only broadcasts sent through LocalBroadcastManager in this
        // process reach the receiver; unregisterScreenReceiver in onDestroy removes it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mPlayStateReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        if (mPlayStateReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mPlayStateReceiver);
        }
    }

    /**
     * True when the template already carries a non-blank video URL. Callers use it to tell whether
     * a usable page is already showing, which decides dialogs and error toasts.
     */
    private boolean hasVideoUrl() {
        return mVideoTemplate != null && StringUtils.isNotBlank(mVideoTemplate.video_url);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The receiver is registered after the base view setup and stays registered until
        // onDestroy.
        registerScreenReceiver();
    }

    /**
     * Fills price, usage count and cover from the template, and shows the create button and its
     * divider only when the template has materials; a null template hides both.
     */
    private void bindVideoInfo() {
        if (mVideoTemplate != null) {
            if (StringUtils.isNotBlank(mVideoTemplate.price_desc)) {
                priceText.setText(mVideoTemplate.price_desc);
                // The pre-discount price is shown only when it differs from the current one, e.g.
                // "9.9" against "19.9"; equal strings leave that field unset.
                if (!mVideoTemplate.price_desc.equals(mVideoTemplate.price_desc_prediscount)) {
                    originalPriceText.setText(mVideoTemplate.price_desc_prediscount);
                }
            }
            useTimesText.setText(String.format("%s次 使用", CountFormatter.format(mVideoTemplate.used_times)));
            if (mVideoTemplate.materialsSize() > 0) {
                mButtonCreate.setVisibility(View.VISIBLE);
                mCraeteLineView.setVisibility(View.VISIBLE);
            } else {
                mButtonCreate.setVisibility(View.GONE);
                mCraeteLineView.setVisibility(View.GONE);
            }

            loadCoverImage(mVideoTemplate.thumb_url);
        } else {
            mButtonCreate.setVisibility(View.GONE);
            mCraeteLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and forgets the template request, so a late reply no longer matches dRequest in
     * onResponse.
     */
    private void cancelVideoRequest() {
        if (dRequest != null) {
            dRequest.cancel();
            dRequest = null;
        }
    }

    /**
     * Same for the synthesis-server config request; onSynthConfigResult also calls it after
     * handling the reply.
     */
    private void cancelTTSRequest() {
        if (sRequest != null) {
            sRequest.cancel();
            sRequest = null;
        }
    }

    /**
     * Clears the adapter's player so the row at mPlayPosition redraws without a playing state.
     */
    private void stopPlayStatus() {
        if (mListAdapter != null) {
            mListAdapter.setPlayer(null);
            refreshItem(mPlayPosition);
        }
    }

    /**
     * Redraws the current row so it can show its playing state; the adapter's player reference
     * stays set.
     */
    private void playState() {
        if (mListAdapter != null) {
            refreshItem(mPlayPosition);
        }
    }

    /**
     * Works like stopPlayStatus, then also tells the user that playback failed.
     */
    private void playError() {
        if (mListAdapter != null) {
            mListAdapter.setPlayer(null);
            refreshItem(mPlayPosition);
        }
        ToastUtils.showToast(activity, activity.getString(R.string.playback_error));
    }

    private void initViews(LayoutInflater l, View view) {
        mButtonCreate = (TextView) view.findViewById(R.id.create_btn);
        mButtonCreate.setOnClickListener(this);
        mCraeteLineView = view.findViewById(R.id.line);
        mListView = (XRecyclerView) view.findViewById(R.id.listview);
        mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        mListView.setHasFixedSize(false);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setLoadingMoreEnabled(false);
        mListView.c();

        // After the header view is passed to the list, the divider's left margin is set to a third
        // of the screen width plus 11dp; on a 1080px screen at density 3 that is 360 plus about
        // 33, roughly 393px.
        mListView.a(createHeaderView(l));
        ((FrameLayout.LayoutParams) mCraeteLineView.getLayoutParams()).leftMargin =
                ScreenUtils.getScreenWidth(activity) / 3 + DensityUtils.dip2px(11.0F, activity);
    }

    public void onConfigurationChanged(Configuration configuration, View view) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setVisibility(View.GONE);
            mButtonCreate.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            mButtonCreate.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * Entry point of the create flow. Text materials are filtered first, so the modification count
     * and the later audit both see the cleaned text.
     */
    private void onCreateClicked() {

        //过滤文本
        filterMaterialTexts(mVideoTemplate.materials);

        //统计改了多少内容
        int clicked = LocalVideoDetailFragment.countModifiedMaterials(mVideoTemplate.materials);
        // dur is whole seconds since the last onResume, so 95,500 ms becomes 95.
        HashMap<String, String> params = new HashMap<String, String>();
        addStatParams(params);
        long total_time = (System.currentTimeMillis() - mStartTime) / 1000L;
        params.put("dur", String.valueOf(total_time));
        SunflowerHelper.onEvent(activity, "0603003_01", params);

        // Captured before any login prompt, so it records whether the user was already signed in
        // at click time.
        mIsJustLogin = UserManager.getInstance().isLoggedIn();
        int size = 0;
        if (mVideoTemplate != null) {
            size = mVideoTemplate.materialsSize();
        }
        // Compares the edited count with the material count. With 3 materials, 0 edited shows a
        // "nothing modified" toast, 2 edited asks for confirmation and 3 edited creates directly.
        // With no materials, 0 < 0 is false, so creation starts directly.
        if (clicked <= 0 && size > 0) {
            showToastId(R.string.video_create_nomodify);
        } else if (clicked < size) {
            final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.video_create_addparam), "", true);
            dialog.setListener(new MessageDialog.ButtonListener() {

                @Override
                public void onConfirm() {
                    collectTextAndCreate();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            collectTextAndCreate();
        }
    }

    /**
     * Price reply. Error 1 is a network failure and error 2 a timeout, each shown as a toast; a
     * successful reply is stored and the flow continues in openVideoCreate.
     */
    private void onPriceResult(Video_price_listResult result, int error) {
        dismissLoadingDialog();
        if (error == 1) {
            showToastId(R.string.network_exception_retry_later);
        } else if (error == 2) {
            showToastId(R.string.network_timeout);
        } else {
            if (result.requestSuccess()) {
                mPriceListResult = result;
                openVideoCreate();
            } else {
                showToast(result.getMessage());
            }
        }

    }

    /**
     * Runs after an order is generated for the save. It opens the home screen on its mine tab,
     * then the works list on its video section, and finishes this activity.
     */
    @Override
    public void onPayOrder(Pay_order_genResult result) {
        // 打开我的作品中的视频
        Intent main = new Intent(activity, HometabActivity.class);
        main.putExtra("key_switch_tab_mine", true);
        activity.startActivity(main);
        Intent i = new Intent(activity, MyWorksActivity.class);
        i.putExtra("loc_video", 1);
        activity.startActivityWithAnim(i);
        activity.finish();

        HashMap<String, String> params = new HashMap<String, String>();
        addStatParams(params);
        SunflowerHelper.onEvent(activity, "0603006_08", params);
    }

    /**
     * A list with exactly one entry whose real_amount is 0 leads to a direct save. Any other list,
     * such as two specs or one paid spec, opens VideoCreateActivity with the template, category,
     * login flag and price list.
     */
    private void openVideoCreate() {
        if (mPriceListResult != null) {
            if (mPriceListResult.size() == 1 && mPriceListResult.videoPrices.get(0).real_amount == 0) {
                createWithSingleSpec();
            } else {
                Intent create = new Intent(activity, VideoCreateActivity.class);
                create.putExtra("videotemplate", mVideoTemplate);
                create.putExtra("video_prog", mVideoCategory);
                create.putExtra("pre_login", mIsJustLogin);
                create.putExtra("priceresult", mPriceListResult);
                activity.startActivityWithAnim(create);
            }
        }

    }

    /**
     * Saves with the only price spec and the order id from any earlier save, under loading dialog
     * tag 5.
     */
    private void createWithSingleSpec() {
        new VideoSaveTask(activity, mVideoTemplate, mPriceListResult.videoPrices.get(0), false, null, -1, VideoTemplateDetail.this).submitOrSave(scipttext);
        showLoadingDialog(-1, false, 5);
    }

    /**
     * Runs when VideoImageUploader finishes. With a cached price list it dismisses the dialog and
     * goes on; otherwise it requests prices without a new dialog, so the upload dialog (tag 3)
     * stays up until onPriceResult dismisses it.
     */
    @Override
    public void onAllUploaded() {
        if (mPriceListResult != null && mPriceListResult.size() > 0) {
            dismissLoadingDialog();
            openVideoCreate();
        } else {
            requestPriceInfo(false);
        }
    }

    @Override
    public void onUploaded(String thumb, String url) {

    }

    /**
     * Reads the cached detail off the main thread via AppCache.post, then posts 1501 so binding
     * happens on the handler's thread.
     */
    @Override
    protected void onDelayedTask() {
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                dResult = AppCache.getVideoDetail(mVideoTemplate.id);
                messageHandler.obtainMessage(1501).sendToTarget();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // A cached template, if present, replaces the one passed in. With a video URL the page
            // is already usable, so the server refresh runs without a dialog; otherwise a blocking
            // dialog (tag 1) covers the fetch.
            case 1501:
                if (dResult != null && dResult.template != null) {
                    mVideoTemplate = dResult.template;
                    ((BaseTitleActivity) activity).refreshTitle();
                }
                if (mVideoTemplate != null) {
                    setMaterials(mVideoTemplate.materials);
                    bindVideoInfo();
                }
                if (hasVideoUrl()) {
                    loadVideoUrl(mVideoTemplate.video_url);
                    requestTemplateDetail(false);
                } else {
                    requestTemplateDetail(true);
                }
                break;
            // Posted 100 ms after a successful server reply to rebuild the material list from the
            // refreshed template.
            case 1502:
                if (mVideoTemplate != null) {
                    setMaterials(mVideoTemplate.materials);
                }
                break;
        }
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int tag) {
        super.onTimedOut(dialog, tag);
    }

    /**
     * Routes each reply by comparing its request object with the current fields; replies from
     * cancelled or replaced requests match none and are dropped.
     */
    @Override
    public void onResponse(HttpResponse2 response, int error) {
        if (response != null) {
            if (response.getHttpRequest() == dRequest) {
                onTemplateResult(response, error);
            } else if (response.getHttpRequest() == sRequest) {
                onSynthConfigResult(response, error);
            } else if (response.getHttpRequest() == mPriceRequest) {
                onPriceResult((Video_price_listResult) response, error);
            }
        }
    }

    /**
     * Error toasts and failure messages are suppressed when a video URL is already known, because
     * the cached page is still showing.
     */
    private void onTemplateResult(HttpResponse2 response, int error) {
        dismissLoadingDialog();
        if (error == 1) {
            if (!hasVideoUrl()) {
                showToastId(R.string.network_exception_retry_later);
            }
        } else if (error == 2) {
            if (!hasVideoUrl()) {
                showToastId(R.string.network_timeout);
            }
        } else {
            Video_template_detailResult result = (Video_template_detailResult) response;
            if (result.requestSuccess()) {
                // A successful reply replaces the template, refreshes the title, video, info and
                // cache, then schedules 1502 to rebuild the materials.
                if (result.template != null) {
                    dResult = result;
                    mVideoTemplate = dResult.template;
                    ((BaseTitleActivity) activity).refreshTitle();
                    loadVideoUrl(mVideoTemplate.video_url);
                    bindVideoInfo();
                    AppCache.saveVideoDetail(dResult, mVideoTemplate.id);
                    messageHandler.sendEmptyMessageDelayed(1502, 100L);
                }
            } else {
                if (!hasVideoUrl()) {
                    showToast(result.getMessage());
                }
            }

        }
    }

    /**
     * The server list is cached for later listens, then the SynthInfo saved by onTextListen is
     * played; when playback starts, the previous and current rows are redrawn.
     */
    private void onSynthConfigResult(HttpResponse2 response, int error) {
        dismissLoadingDialog();
        cancelTTSRequest();
        if (error == 1) {
            showToastId(R.string.network_exception_retry_later);
        } else if (error == 2) {
            showToastId(R.string.network_timeout);
        } else {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
            if (result.requestSuccess()) {
                AppCache.saveSynthServer(result);
                mSynthServer = result;
                boolean isPlay = playSynthesis(mSynthInfo);
                if (isPlay) {
                    mListAdapter.setPlayingPosition(mPlayPosition);
                    mListAdapter.setPlayer(mCurPlayingItem);
                    refreshItem(previousIndex);
                    refreshItem(mPlayPosition);
                }
            } else {
                showToast(result.getMessage());
            }

        }
    }

    /**
     * Does nothing unless a template exists and mIsJustLoading is set. Any earlier detail request
     * is cancelled first, so only the newest reply is handled.
     */
    private void requestTemplateDetail(boolean showDialog) {
        if (mVideoTemplate != null && mIsJustLoading) {
            cancelVideoRequest();
            dRequest = new VideoTemplateDetailRequest(this, mVideoTemplate.id);
            dRequest.send(activity);
            if (showDialog) {
                showLoadingDialog(-1, true, 1);
            }
        }
    }

    /**
     * Same pattern for the price list, with dialog tag 4 when a dialog is requested.
     */
    private void requestPriceInfo(boolean showDialog) {
        if (mVideoTemplate != null) {
            cancelPriceRequest();
            mPriceRequest = new VideoPriceListRequest(this, mVideoTemplate.id);
            mPriceRequest.send(activity);
            if (showDialog) {
                showLoadingDialog(-1, true, 4);
            }
        }
    }

    private void cancelPriceRequest() {
        if (mPriceRequest != null) {
            mPriceRequest.cancel();
            mPriceRequest = null;
        }
    }

    /**
     * Moves materials that share a non-blank source out of the list into
     * mVideoTemplate.mSameMaterials, editing the template's list in place, then hands the list to
     * the adapter. When materials are present, mVideoTemplate must be non-null.
     */
    private void setMaterials(List<Material> materials) {

        if (materials != null && !materials.isEmpty()) {
            // Cleared first so that binding the same template twice, via 1501 and then 1502, does
            // not pile up entries.
            if (mVideoTemplate.mSameMaterials != null) {
                mVideoTemplate.mSameMaterials.clear();
            }
            for (int i = 0; i < materials.size(); i++) {
                Material s = materials.get(i);
                if (StringUtils.isNotBlank(s.source)) {
                    // For each outer step only the first later material with the same source is
                    // handled, then the inner loop breaks.
                    for (int j = i + 1; j < materials.size(); j++) {
                        Material d = materials.get(j);
                        if (s.source.equals(d.source)) {
                            if (mVideoTemplate.mSameMaterials == null) {
                                mVideoTemplate.mSameMaterials = new ArrayList<>();
                            }
                            // When the earlier material has type 3 it stays and the later
                            // duplicate moves out. Otherwise the earlier one moves out and i steps
                            // back, so the element now at i is examined next. [A type 3, B] with
                            // equal sources leaves [A]; [A type 1, B] leaves [B].
                            if (s.type == 3) {
                                mVideoTemplate.mSameMaterials.add(d);
                                materials.remove(d);
                            } else {
                                mVideoTemplate.mSameMaterials.add(s);
                                materials.remove(s);
                                i--;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The adapter is created once and reused; later calls swap in the new list.
        if (mListAdapter == null) {
            mListAdapter = new VideoCreateAdapter(activity, materials, this, false);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.setMaterials(materials);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mButtonCreate) {
            onCreateClicked();
        }
    }

    /**
     * Adds the category name and the template name and id when they exist; a null map is ignored.
     */
    private void addStatParams(HashMap<String, String> params) {
        if (params != null) {
            if (mVideoCategory != null) {
                params.put("c_n", mVideoCategory.getTagName());
            }
            if (mVideoTemplate != null) {
                params.put("vd_tp_n", mVideoTemplate.name);
                params.put("vd_tp_id", mVideoTemplate.id);
            }
        }
    }

    /**
     * Adds has_pre_login as "1" or "0" from the login state captured at the last create click.
     */
    private HashMap<String, String> buildStatParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        addStatParams(params);
        params.put("has_pre_login", mIsJustLogin ? "1" : "0");
        return params;
    }

    @Override
    public void onShare() {
        if (mVideoTemplate != null) {
            new VideoShareDialog(activity, mVideoTemplate.thumb_url, mVideoTemplate.name, mVideoTemplate.description, mVideoTemplate.id, mVideoTemplate.video_url, 6, 6).show();
            HashMap<String, String> params = new HashMap<String, String>();
            addStatParams(params);
            SunflowerHelper.onEvent(activity, "0603002_01", params);
        }
    }

    /**
     * The base page found no video to play, so the detail is fetched behind a blocking dialog.
     */
    @Override
    public void onVideoEmpty() {
        requestTemplateDetail(true);
    }

    /**
     * Cancelling a loading dialog aborts the work its tag marks: 1 is the template detail, 3 the
     * audit or upload (plus any price request started after the upload), and 4 the price list.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LoadingDialog loading = (LoadingDialog) dialog;
        switch (loading.getTag()) {
            case 1: {
                cancelVideoRequest();
                break;
            }
            case 3: {
                if (mTaskManager != null) {
                    mTaskManager.cancelUpload();
                    mTaskManager = null;
                }
                cancelPriceRequest();
                break;
            }
            case 4: {
                cancelPriceRequest();
                break;
            }
        }
    }

    /**
     * Failure callback: it dismisses the loading dialog and reports an event that includes
     * has_pre_login.
     */
    @Override
    public void onFailed() {
        dismissLoadingDialog();
        SunflowerHelper.onEvent(activity, "0604004_04", buildStatParams());
    }

    @Override
    public void onError() {
        dismissLoadingDialog();
    }

    @Override
    public void onCancelled() {

    }

    /**
     * The title is the template name, or empty before a template is known.
     */
    @Override
    public CharSequence getTitle() {
        return mVideoTemplate != null ? mVideoTemplate.name : "";
    }

    /**
     * Back first closes an open zoom. If any material was edited, it asks for confirmation and
     * consumes the key, and confirming reports an event, finishes the activity and pauses
     * playback. Without edits the base class handles the key.
     */
    @Override
    protected boolean onBackKey() {
        if (closeZoomIfShown()) {
            return true;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            addStatParams(params);
            SunflowerHelper.onEvent(activity, "0603004_01", params);
            if (mVideoTemplate != null) {
                int modifys = LocalVideoDetailFragment.countModifiedMaterials(mVideoTemplate.materials);
                if (modifys > 0) {
                    MessageDialog dialog = new MessageDialog(activity,
                            "确定退出编辑？", "",
                            "确认", "暂不退出", false);
                    dialog.setListener(new MessageDialog.ButtonListener() {

                        @Override
                        public void onConfirm() {
                            HashMap<String, String> params = new HashMap<String, String>();
                            addStatParams(params);
                            SunflowerHelper.onEvent(activity, "0603005_01", params);
                            activity.finish();
                            pauseMusicPlayer();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    return true;
                }
            }
        }

        return super.onBackKey();
    }

    /**
     * Reports play and pause events on top of the base handling.
     */
    @Override
    public void onPlaying() {
        super.onPlaying();
        HashMap<String, String> params = new HashMap<String, String>();
        addStatParams(params);
        SunflowerHelper.onEvent(activity, "0603001_03", params);
    }

    @Override
    public void onPaused() {
        super.onPaused();
        HashMap<String, String> params = new HashMap<String, String>();
        addStatParams(params);
        SunflowerHelper.onEvent(activity, "0603001_04", params);
    }

    /**
     * Shows a full-screen zoom of the tapped image. The zoom view is created once, added to
     * mParentView at full size with a black background, hidden, and then reused.
     */
    @Override
    public void onMaterialPreview(Material material, SimpleDraweeView view) {
        if (material != null && StringUtils.isNotBlank(material.edit_ref) && view != null) {
            if (mZoomHelper == null) {
                mZoomHelper = new ZoomHelper();
            }

            if (mImageView == null) {
                mImageView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mParentView.addView(mImageView, params);
                mImageView.setBackgroundColor(0xff000000);
                mImageView.setVisibility(View.GONE);
            }

            // A URI stored on the thumbnail under R.id.ic__uri, if any, is passed as the larger
            // image; otherwise null is passed and showZoom gets only edit_ref.
            Uri enlargeUri = (Uri) view.getTag(R.id.ic__uri);

            mZoomHelper.showZoom(mParentView, view, mImageView, enlargeUri != null ? enlargeUri.toString() : null, material.edit_ref);
        }
    }

    /**
     * Returns true when it hid a visible zoom, which lets onBackKey consume the key.
     */
    public boolean closeZoomIfShown() {
        if (mZoomHelper != null && mZoomHelper.getVisibility() == View.VISIBLE) {
            mZoomHelper.hideZoom();
            return true;
        }
        return false;
    }

    /**
     * Crop results go to the current ImageCropHelper. Request code 1 with RESULT_OK is the return
     * from the login screen opened by checkLoginThenCreate, and it restarts creation from the
     * audit step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mVideoBgHelper != null) {
            mVideoBgHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            collectTextAndCreate();
        }
    }

    /**
     * Starts picking an image for the material at its target width and height, with a fresh output
     * path; the position is kept in mPlayPosition for the crop callback.
     */
    @Override
    public void onImageSelect(ImageMaterial material, int position) {
        if (material != null) {
            mGalleryPrepareItem = material;
            mPlayPosition = position;
            mVideoBgHelper = new ImageCropHelper(this);
            mVideoBgHelper.startPick(activity, material.width, material.height, buildImagePath(material));
        }
    }

    // 重新裁剪已选的图片
    @Override
    public void onImageEdit(ImageMaterial material, int position) {
        // Re-crops from the stored source image; only a material that already has a cropped result
        // qualifies.
        if (material != null && StringUtils.isNotBlank(material.mDesImgPath)) {
            mGalleryPrepareItem = material;
            mPlayPosition = position;
            mVideoBgHelper = new ImageCropHelper(this);
            mVideoBgHelper.startCrop(activity, material.width, material.height, material.mSrcImgPath, buildImagePath(material));
        }
    }

    @Override
    public void onTextListen(TextMaterial material, int position) {

        // Plays the material's text as speech, or stops it when the same item is already playing.
        if (material != null && mVideoTemplate != null) {
            // The replacement and edited text are cleaned the same way as at creation. If cleaning
            // empties the replacement, the edit is dropped by clearing destinate, and the row is
            // redrawn only when the text changed.
            if (StringUtils.isNotBlank(material.mDesReplaceable)) {
                String old = material.mDesReplaceable;
                material.mDesReplaceable = filterText(material.mDesReplaceable);
                material.destinate = filterText(material.destinate);
                if (StringUtils.isBlank(material.mDesReplaceable)) {
                    material.destinate = null;
                }
                if (material.mDesReplaceable != null && !material.mDesReplaceable.equals(old)) {
                    refreshItem(position);
                }
            }
            // A replacement made only of whitespace, such as "  ", skipped the cleaning above and
            // still has a length, so the user is told it is empty instead of hearing it.
            if (material.mDesReplaceable != null && StringUtils.isBlank(material.mDesReplaceable) && material.mDesReplaceable.length() > 0) {
                showToastId(R.string.video_create_emptytext_tip);
            } else {
                // The speech uses the edited text when present, otherwise the original, with rate
                // and volume "0".
                syncPlayState();
                previousIndex = mPlayPosition;
                mPlayPosition = position;
                mSynthInfo = new SynthInfo();
                mSynthInfo.speaker_no = mVideoTemplate.speaker_no;
                mSynthInfo.speaking_text = StringUtils.isNotBlank(material.destinate) ? material.destinate
                        : material.original;
                mSynthInfo.speaking_rate = "0";
                mSynthInfo.speaking_volumn = "0";

                // The server list is taken from memory and then from AppCache. Only when both are
                // empty is it fetched, after which onSynthConfigResult plays the stored
                // mSynthInfo.
                if (mSynthServer == null || mSynthServer.size() <= 0) {
                    mSynthServer = AppCache.getSynthServer();
                }
                if (mSynthServer != null && mSynthServer.size() > 0) {
                    boolean isPlay = playSynthesis(mSynthInfo);
                    if (isPlay) {
                        mListAdapter.setPlayingPosition(position);
                        mListAdapter.setPlayer(mCurPlayingItem);
                        refreshItem(previousIndex);
                        refreshItem(mPlayPosition);
                    }
                } else {
                    requestSynthesis(null);
                }

            }
        }
    }

    /**
     * Deletes every character the pattern matches and trims the rest; null or blank input returns
     * an empty string, so callers get "" rather than null.
     */
    public static String filterText(String text) {
        String result = "";
        if (StringUtils.isNotBlank(text)) {
            String regEx = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].,-_，。！？《》（）]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(text);
            result = m.replaceAll("").trim();
        }
        return result;
    }

    /**
     * Cleans the edited text and replacement of each text material that has an edit. An edit whose
     * replacement cleans to blank loses its destinate, and changed rows are redrawn; materials
     * without edited text are skipped.
     */
    private void filterMaterialTexts(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            for (int i = 0, imax = materials.size(); i < imax; i++) {
                Material material = materials.get(i);
                if (material != null && material instanceof TextMaterial
                        && StringUtils.isNotBlank(((TextMaterial) material).destinate)) {
                    ((TextMaterial) material).destinate = filterText(((TextMaterial) material).destinate);
                    String mDesReplaceable = ((TextMaterial) material).mDesReplaceable;
                    ((TextMaterial) material).mDesReplaceable = filterText(((TextMaterial) material).mDesReplaceable);
                    if (StringUtils.isBlank(((TextMaterial) material).mDesReplaceable)) {
                        ((TextMaterial) material).destinate = null;
                    }

                    if (mDesReplaceable != null && !mDesReplaceable.equals(((TextMaterial) material).mDesReplaceable)) {
                        refreshItem(i);
                    }

                }
            }
        }

    }

    /**
     * Fetches the synthesis server configuration behind a cancellable dialog with tag 2; the token
     * is passed through as given.
     */
    private void requestSynthesis(String token) {
        cancelTTSRequest();
        sRequest = new AppSynthServerConfigRequest(this, token);
        sRequest.send(activity);
        showLoadingDialog(-1, true, 2);
    }

    /**
     * Returns true only when it started playback. The cache key doubles as a file path: a
     * non-empty file there plays locally, otherwise a network track streams from the resolved
     * server, with the text as its single segment and SynthesisPlayer as its key provider.
     */
    private boolean playSynthesis(SynthInfo synthInfo) {
        String serverUrl = resolveServerUrl(synthInfo.speaker_no);
        PlayerService playerService = PlayerServiceAccess.getPlayerService();
        boolean isOK = false;
        if (playerService != null) {

            String key = CreateWorkPresenter.buildCacheKey(synthInfo.speaking_text, synthInfo.speaker_no,
                    synthInfo.speaking_rate);
            File file = new File(key);
            ArrayList<Segment> segments = new ArrayList<Segment>();
            Segment segment = new Segment();
            segment.label = synthInfo.speaking_text;
            segments.add(segment);

            TtsMediaItem item = null;
            boolean cache = false;
            if (file.exists() && file.length() > 0L) {
                cache = true;
                item = new LocalTrack(key, activity, synthInfo.mBgMusicUrl, null, null);
            } else {
                cache = false;
                item = new NetTrack(serverUrl, activity, synthInfo.mBgMusicUrl, null, null);
                ((NetTrack) item).setSegments(segments);
                SynthesisPlayer keyProvider = new SynthesisPlayer(activity);
                keyProvider.setSynthInfo(synthInfo);
                ((NetTrack) item).setKeyProvider(keyProvider);
            }
            PlayerState state = playerService.getPlayState();
            MediaItem mediaItem = playerService.getCurrentItem();

            // Tapping a row whose item is already opening, preparing or playing stops it and
            // returns false, so callers leave the adapter unchanged.
            if (item.isSameAs(mediaItem) && mCurPlayingItem != null && mCurPlayingItem.isSameAs(mediaItem)
                    && (state == PlayerState.OPENING || state == PlayerState.PREPARE || state == PlayerState.PLAYING)) {
                playerService.stop();
            } else {
                // A streamed track is labelled with key + ".tmp", after any leftover temp file is
                // deleted. The stream-end broadcast later renames it to key, so the next listen
                // with the same text, speaker and rate plays from the cache.
                if (!cache) {
                    mSavePath = key;
                    mSavePathTmp = key + ".tmp";
                    file = new File(mSavePathTmp);
                    if (file.exists()) {
                        file.delete();
                    }
                    item.setLabel(mSavePathTmp);
                }
                mCurPlayingItem = item;
                playerService.play(mCurPlayingItem);
                isOK = true;
            }
        }
        return isOK;
    }


    /**
     * Looks up the server for a speaker, loading the list from AppCache if needed. A blank speaker
     * or a missing entry falls back to the default_synth_serverurl resource.
     */
    private String resolveServerUrl(String spk) {
        String url = null;

        if (StringUtils.isNotBlank(spk)) {
            if (mSynthServer == null || mSynthServer.size() <= 0) {
                mSynthServer = AppCache.getSynthServer();
            }
            if (mSynthServer != null && mSynthServer.size() > 0) {
                url = mSynthServer.getServer(spk);
            }
        }
        return StringUtils.isBlank(url) ? activity.getString(R.string.default_synth_serverurl) : url;
    }

    /**
     * Converts an adapter position to a list position by adding the header count; with one header,
     * position 2 notifies item 3. Negative positions such as the initial -1 are ignored.
     */
    private void refreshItem(int position) {
        if (mListAdapter != null && position >= 0) {
            mListAdapter.notifyItemChanged(mListView.getHeadersCount() + position);
        }
    }

    /**
     * Restarting the timer here makes dur cover only the current visible session.
     */
    @Override
    public void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
    }

    /**
     * 裁剪后图片的保存路径
     */
    private String buildImagePath(Material material) {
        // The name is the MD5 of source, edit_ref and the current time, so each crop gets a new
        // file instead of overwriting an earlier one.
        return StoragePaths.getInstance().getCropImgDir() + Md5Utils.md5(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
    }

    // 视频生成
    private void collectTextAndCreate() {
        // Joins each non-blank edited text with a trailing "@", so "hi" and "yo" give "hi@yo@",
        // and sends the result for audit under dialog tag 3. With no edited text the audit is
        // skipped.
        if (mAudioTextUtil == null) {
            mAudioTextUtil = new SensitiveWordAuditHelper(activity, this);
        }
        if (mVideoTemplate != null) {
            //只获取改过了的文本
            List<Material> texts = mVideoTemplate.materials;
            StringBuffer buffer = new StringBuffer();
            if (texts != null && texts.size() > 0) {
                for (int i = 0; i < texts.size(); i++) {
                    Material text = texts.get(i);
                    if (text != null && text instanceof TextMaterial && StringUtils.isNotBlank(((TextMaterial) text).destinate)) {
                        buffer.append(((TextMaterial) text).destinate).append("@");
                    }
                }
            }
            String bufferstr = buffer.toString();
            if (bufferstr.trim().isEmpty()) {
                checkLoginThenCreate();
            } else {
                mAudioTextUtil.startAudit(bufferstr);
                showLoadingDialog(-1, true, 3);
            }
        }
    }

    /**
     * A user who is not logged in is sent to login with request code 1, and onActivityResult
     * resumes from there. A logged-in user starts the uploads: if nothing needs uploading, the
     * flow continues with the cached price list or fetches it under tag 4, otherwise it waits
     * under tag 3 for onAllUploaded.
     */
    private void checkLoginThenCreate() {
        //1.判断有没有登录 2.上传本地图片 3.上传成功取得价格信息
        if (mVideoTemplate != null) {
            if (!UserManager.getInstance().isLoggedIn()) {
                Intent login = new Intent(activity, LoginActivity.class);
                login.putExtra("fromtype", 6);
                activity.launchForResult(login, 1, R.anim.push_left_in, R.anim.push_right_out);
            } else {
                mTaskManager = new VideoImageUploader(mVideoTemplate, this);
                boolean isUpload = mTaskManager.start(activity);
                if (!isUpload) {
                    if (mPriceListResult != null && mPriceListResult.size() > 0) {
                        openVideoCreate();
                    } else {
                        requestPriceInfo(true);
                    }

                } else {
                    showLoadingDialog(-1, true, 3);
                }
            }
        }
    }

    /**
     * Every outcome continues to checkLoginThenCreate: a network error (1), a timeout (2), a
     * failed reply, or a successful one once handleAuditResult has called back. isPass is not read
     * here.
     */
    @Override
    public void onAuditResponse(HttpResponse2 response, int error) {
        dismissLoadingDialog();
        if (error == 1) {
            checkLoginThenCreate();
        } else if (error == 2) {
            checkLoginThenCreate();
        } else {
            CommAduitTextResult result = (CommAduitTextResult) response;
            if (result.requestSuccess()) {
                mAudioTextUtil.handleAuditResult("", result, new SensitiveWordAuditHelper.OnAuditResultListener() {
                    @Override
                    public void onAuditResult(boolean isPass) {
                        checkLoginThenCreate();
                    }

                });
            } else {//直接通过
                checkLoginThenCreate();
            }
        }
    }

    /**
     * Stores the new source and cropped paths, clears replaced_img, and redraws the row recorded
     * by onImageSelect or onImageEdit.
     */
    @Override
    public void onImageCropped(Bitmap bitmap, String srcPath, String desPath) {
        if (mGalleryPrepareItem != null) {
            mGalleryPrepareItem.mSrcImgPath = srcPath;
            mGalleryPrepareItem.mDesImgPath = desPath;
            mGalleryPrepareItem.replaced_img = null;
            if (mListAdapter != null) {
                refreshItem(mPlayPosition);
            }
        }
    }

    /**
     * Removes the cropped image only when one exists, then redraws that row.
     */
    @Override
    public void onImageDelete(ImageMaterial material, int position) {
        if (material != null && StringUtils.isNotBlank(material.mDesImgPath)) {
            material.mDesImgPath = null;
            material.replaced_img = null;
            if (mListAdapter != null) {
                refreshItem(position);
            }
        }
    }

    /**
     * The order id is kept for the next submitOrSave call.
     */
    @Override
    public void onWorksSaved(String orderId) {
        scipttext = orderId;
    }

    /**
     * Any event that arrives while the service's current item is not mCurPlayingItem clears this
     * page's playing state.
     */
    private class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService playerService = PlayerServiceAccess.getPlayerService();
            if (action == null || playerService == null) {
                return;
            }
            MediaItem mediaItem = playerService.getCurrentItem();
            if (mCurPlayingItem == null || mediaItem == null || mediaItem != mCurPlayingItem) {
                stopPlayStatus();
            } else if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                // Only PLAYING redraws the row; other states leave it as it is.
                PlayerState state = Enum.valueOf(PlayerState.class, intent.getStringExtra("playstate"));

                if (state == null) {
                    stopPlayStatus();
                    return;
                }

                switch (state) {
                    case PLAYING:
                        playState();
                        break;
                    default:
                        break;
                }
            } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
                // 缓冲状态不处理
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                // Completion clears the playing state of the current row.
                stopPlayStatus();
            } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
                // 强制结束不处理
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                playError();
            } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                intent.getIntExtra("volumevalue", 0);
            } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                // 合成数据接收完毕，临时文件转为缓存文件
                if (mSavePath != null && mSavePathTmp != null) {
                    // Replaces any existing cache file with the finished temp file, then clears
                    // both paths, so a later stream end without a new track does nothing.
                    File file = new File(mSavePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    File tmpFile = new File(mSavePathTmp);
                    if (tmpFile.exists()) {
                        tmpFile.renameTo(file);
                    }
                    mSavePath = null;
                    mSavePathTmp = null;
                }
            }
        }
    }
}
