/*
 * Shows one video work: it plays the video, refreshes the work's details from the cache and then
 * the network, and offers save-to-album, export, share and a remake entry that fetches the work's
 * template and opens VideoDetailActivity. onDelayedTask reads the cached detail through
 * AppCache.post and sends message 1510. onMessage then applies it, starts playback from the local
 * file or the URL, and calls setFullScreen to request fresh details, which handleDetailResult
 * applies and caches. Save, export and share each go through setActionType, then the
 * sensitive-word warning in releaseVideo, then startPlayback. Pending requests, the exporter and
 * the share dialog are released in onDestroy.
 */
package com.iflytek.uvoice.create.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.ShareDialog;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.export.WorkSaver;
import com.iflytek.uvoice.create.export.WorksExporter;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.HtmlTextFormatter;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.share.VideoShareDialog;

import java.io.File;
import java.util.HashMap;

/**
 * 视频作品详情页面
 */
public class VideoWorkDetailPage extends VideoPlayPage implements WorkSaver.SaveListener
{
    /**
     * Current work; it is replaced by cached or fetched detail, so its mLocalPath must be restored
     * from localPath after each replacement.
     */
    private VideoWorks works;
    /**
     * Last detail read from AppCache in onDelayedTask or received from the network; onMessage
     * reads it for message 1510.
     */
    private VideoWorksDetailResult detailResult;
    private VideoWorksDetailRequest detailRequest;
    private VideoTemplateDetailRequest templateRequest;

    private RelativeLayout playerLayout;
    private View remakeView, downloadView;
    private View optView;
    private TextView tipsTitleView;
    /**
     * Local file path taken at construction and written back into every replacement works object,
     * so a downloaded file stays linked to the page.
     */
    private String localPath;

    private WorksExporter videoExporter;
    private View outputView;

    /**
     * Selected action: 0 none, 1 save to album, 2 export, 3 share; picks both the failure text in
     * releaseVideo and the branch in startPlayback.
     */
    private int actionType = 0;
    /**
     * Created lazily in setActionType and kept for later actions.
     */
    private SensitiveWordAuditHelper sensitiveChecker;

    private VideoShareDialog shareDialog;
    private WorkSaver videoSaver;

    public VideoWorkDetailPage(AnimationActivity activity, VideoWorks works) {
        super(activity);
        this.works = works;
        // works must be non-null here, since mLocalPath is read without a check.
        localPath=works.mLocalPath;
    }

    /**
     * 请求视频模板详情
     */
    private void registerScreenReceiver()
    {
        // With no template id nothing is sent and no loading dialog appears.
        if (works == null || TextUtils.isEmpty(works.template_id)) return;

        // Cancels any earlier template request so only one response reaches handleTemplateResult.
        unregisterScreenReceiver();
        templateRequest = new VideoTemplateDetailRequest(templateCallback, works.template_id);
        templateRequest.send(activity);
        // The dialog is closed by dismissLoadingDialog in handleTemplateResult.
        showLoadingDialog(-1, true, 1);
    }

    /**
     * 取消模板详情请求
     */
    private void unregisterScreenReceiver()
    {
        if (templateRequest != null)
        {
            templateRequest.cancel();
            templateRequest = null;
        }
    }

    /**
     * 弹出敏感词提示，之后继续当前操作
     */
    private void releaseVideo()
    {
        // actionType 0 keeps this generic text and action 0.
        String typeString = "失败";
        int action = 0;
        switch (actionType) {
            case 1:
                typeString = "保存失败";
                break;
            case 2:
                typeString = "导出失败";
                break;
            case 3:
                typeString = "分享失败";
                // Only sharing passes action 1 to the warning dialog; save and export pass 0.
                action = 1;
                break;

            default:
                break;
        }

        if (sensitiveChecker != null)
            sensitiveChecker.showWarningDialog(typeString, works.getMaterialText(), works.sensitive_level, works.sensitive_words, action,
                    new SensitiveWordAuditHelper.OnAuditResultListener() {
                @Override
                public void onAuditResult(boolean ignore) {
                    // The ignore flag is not checked; once the helper reports, the chosen action
                    // always proceeds.
                    startPlayback();
                }
            });
    }

    /**
     * Dispatches the action chosen in setActionType: 1 saves to album, 2 exports, 3 opens the
     * share dialog.
     */
    private void startPlayback() {
        switch (actionType) {
            case 1://保存
                updateVideoSize();
                break;
            case 2://导出
                showPlayButton();
                break;
            case 3:
                onAllUploaded();
                break;
            default:
                break;
        }
    }

    /**
     * 导出视频
     */
    private void showPlayButton()
    {
        // Neither a URL nor a local file yet means the detail is still loading, so the user is
        // told to wait.
        if (!onReady())
        {
            showToastId(R.string.video_url_requesting);
            return;
        }
        // With a local file the video is copied into the camera folder and that copy is shared;
        // otherwise a new exporter downloads it from video_url.
        if (onStarted())
        {
            String desPath = copyVideoToDownloads();
            WorksExporter.shareFile(activity, desPath);
        }
        else
        {
            // Releases the previous exporter's receiver before a new one replaces it.
            dismissExportTask();
            videoExporter = new WorksExporter(activity, 1);
            videoExporter.saveDir = works.name;
            videoExporter.shareTitle = works.description;
            videoExporter.shareContent = works.thumb_url;
            videoExporter.loadWorks(works.video_url, null);
        }
    }

    private void updateVideoSize()
    {
        if (!onReady())
        {
            showToastId(R.string.video_url_requesting);
            return;
        }
        // With a local file it is copied to the album and a ShareDialog opens; otherwise WorkSaver
        // downloads it, reporting back to this page as its SaveListener.
        if (onStarted())
        {
            copyVideoToDownloads();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show();
        }
        else
        {
            videoSaver = new WorkSaver(activity, this);
            videoSaver.save(works.name, works.video_url, 1);
        }
    }

    /**
     * 拷贝本地视频至相册目录并通知媒体库
     */
    private String copyVideoToDownloads() {
        // Name and URL file name are joined with no separator: camera dir D, name "Clip" and URL
        // ending "/a.mp4" give D + "Cliia.mp4"-style "Clipa.mp4"; with no URL it is D +
        // "Clip.mp4".
        String desPath;
        if(StringUtils.isNotBlank(works.video_url))
        {
            desPath = StoragePaths.getInstance().getCameraDir() + works.name + PathUtils.getFileNameFromUrl(works.video_url);
        }else{
            desPath = StoragePaths.getInstance().getCameraDir() + works.name + ".mp4";
        }
        // Callers reach this only after onStarted confirmed that mLocalPath exists.
        FileHelper.copyFile(new File(works.mLocalPath), new File(desPath));
        // Media scan makes the copy visible in the gallery.
        FileHelper.scanMedia(activity, desPath);
        return desPath;
    }

    /**
     * 释放下载视频任务
     */
    private void dismissExportTask()
    {
        if (videoExporter != null)
        {
            videoExporter.releaseReceiver();
            videoExporter = null;
        }
    }

    /**
     * 重新创建分享对话框
     */
    private void initShareDialog() {
        // The old dialog is dismissed before replacement so the new one carries the current works
        // fields.
        if (shareDialog != null) {
            shareDialog.onDismiss(shareDialog);
            shareDialog = null;
        }
        shareDialog = new VideoShareDialog(activity, works.thumb_url, works.name, works.description, works.id, works.video_url, 7, 7);
    }

    /**
     * 处理获取详情结果
     */
    private void handleDetailResult(HttpResponse2 obj, int errorTag)
    {
        dismissLoadingDialog();
        // Tag 1 is a network error and 2 a timeout; the toast shows only when nothing is playable,
        // so a failed background refresh after a cached load stays silent.
        if (errorTag == 1)
        {
            if (!onReady())
                showToastId(R.string.network_exception_retry_later);
        }
        else if (errorTag == 2)
        {
            if (!onReady())
                showToastId(R.string.network_timeout);
        }
        else
        {
            // Safe to cast because this path is reached only from detailCallback, bound to
            // VideoWorksDetailRequest.
            VideoWorksDetailResult result = (VideoWorksDetailResult) obj;
            if (result.requestSuccess())
            {
                if (result.works != null)
                {
                    detailResult = result;
                    works = result.works;
                    // Restores the local path the fetched object does not know about.
                    works.mLocalPath = localPath;

                    if (activity instanceof BaseTitleActivity)
                        ((BaseTitleActivity) activity).refreshTitle();
                    loadCoverImage(works.thumb_url);
                    // If a local file exists playback already uses it, so the URL is loaded only
                    // when there is none.
                    if (!onStarted())
                        loadVideoUrl(works.video_url);
                    initShareDialog();
                    // Stores the fresh detail so the next onDelayedTask can start from it.
                    AppCache.saveVideoWorksDetail(result, works.id);
                }
            }
            else
            {
                if (!onReady())
                    showToast(result.getMessage());
            }
        }
    }

    private void openTemplateDetail(VideoTemplate template) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("video_template", template);
            activity.startActivityWithAnim(intent);
        }
    }

    /**
     * 配置屏幕切换
     */
    public void handleConfigChange(Configuration config, View controllerView) {
        // Landscape hides the option, remake, controller and download views to leave the player
        // alone; portrait shows them again before the parent handles the change.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            optView.setVisibility(View.GONE);
            remakeView.setVisibility(View.GONE);
            controllerView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
        }
        else
        {
            optView.setVisibility(View.VISIBLE);
            remakeView.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onMessage(Message msg)
    {
        super.onMessage(msg);
        switch (msg.what)
        {
            // Sent by onDelayedTask after the cache read; detailResult may be null when nothing
            // was cached.
            case 1510: {
                if (detailResult != null && detailResult.works != null) {
                    works = detailResult.works;
                    works.mLocalPath = localPath;
                    loadCoverImage(works.thumb_url);
                }
                // If playable, plays the local file first or else the URL and refreshes quietly;
                // otherwise refreshes with a loading dialog.
                if (onReady())
                {
                    loadVideoUrl(onStarted() ? works.mLocalPath : works.video_url);
                    setFullScreen(false);
                }
                else
                    setFullScreen(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取视频作品详情
     */
    private void setFullScreen(boolean isShow)
    {
        // Cancels the previous detail request first; with works null no request is made.
        if (works != null)
        {
            cancelDetailRequest();
            detailRequest = new VideoWorksDetailRequest(detailCallback, works.id);
            detailRequest.send(activity);
            // Loading dialog tag 1 lets onCancel cancel this request.
            if (isShow)
            showLoadingDialog(-1, true, 1);
        }
    }

    /**
     * 获取视频作品详情的回调
     */
    private HttpCallback detailCallback = new HttpCallback()
    {
        @Override
        public void onResponse(HttpResponse2 response, int errorTag)
        {
            // A null response is dropped, so the loading dialog stays until cancelled.
            if (response != null)
                handleDetailResult(response, errorTag);
        }
    };

    /**
     * 获取视频模版详情的回调
     */
    private HttpCallback templateCallback = new HttpCallback()
    {
        @Override
        public void onResponse(HttpResponse2 response, int errorTag)
        {
            if (response != null)
                handleTemplateResult(response, errorTag);
        }
    };

    /**
     * 处理获取模板详情结果
     */
    private void handleTemplateResult(HttpResponse2 hrd, int errorTag)
    {
        dismissLoadingDialog();
        if (errorTag == 1)
            showToastId(R.string.network_exception_retry_later);
        else if (errorTag == 2)
            showToastId(R.string.network_timeout);
        else
        {
            // Cast is bound to templateCallback; a null or failed result simply leaves the page as
            // it is.
            Video_template_detailResult result = (Video_template_detailResult) hrd;
            if (result != null && result.requestSuccess())
            {
                if (result.template != null)
                    openTemplateDetail(result.template);
            }
        }
    }

    /**
     * 设置保存到相册的提示文字，其中“点此处保存到相册。”可点击
     */
    private void onError()
    {
        // Builds the album-save tips and makes one phrase a link that starts the save action.
        HtmlTextFormatter formatter = new HtmlTextFormatter(activity);
        formatter.setVerticalOffset(activity.getResources().getDimension(R.dimen.sp_7));
        String tips = "<font color='#333333'>想直接发小视频到微信群或朋友圈？</font><Br/>"
                + "<font color='#999999'>第一步，</font>点此处保存到相册。<font color='#999999'><Br/>第二步，<Br/>发送给好友：<Br/>"
                + "打开微信-&gt;选择微信好友-&gt;点击“+”号-&gt;“相册”-&gt;勾选发送刚才保存的小视频即可。<Br/>发送到朋友圈（仅10秒以下的视频支持）：<Br/>"
                + "打开微信-&gt;打开朋友圈-&gt;点击“&nbsp<img src='2130838398'/>&nbsp”-&gt;"
                + "“从相册选择”-&gt;勾选发送刚才保存的小视频即可。</font>";
        SpannableStringBuilder spanned = (SpannableStringBuilder) formatter.parseHtml(tips);

        // Plain text of the tips up to the clickable phrase; the phrase starts at index 20 (16 + 4
        // characters), so startPos is 21 and endPos 30 for its 9 characters.
        String searchString = "想直接发小视频到微信群或朋友圈？"
                + "第一步，"
                + "点此处保存到相册。";
        String digitString = "点此处保存到相册。";
        // +1 accounts for the line break produced by <Br/>
        int startPos = searchString.indexOf(digitString) + 1;
        int endPos = startPos + digitString.length();
        spanned.setSpan(new ClickableSpan()
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Link drawn in blue without underline.
                ds.setColor(Color.parseColor("#57a4f2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget)
            {
                // Starts the save flow (action 1) and logs an event whose is_wx_v is 1 or 0 from
                // isWxVideo, left out when works is null.
                setActionType(1);
                HashMap<String, String> map = new HashMap<String, String>();
                if (works != null)
                {
                    if (works.isWxVideo())
                        map.put("is_wx_v", "1");
                    else
                        map.put("is_wx_v", "0");
                }
                SunflowerHelper.onEvent(activity, "0811003", map);
            }
        }, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Transparent highlight hides the press background; LinkMovementMethod is needed for the
        // ClickableSpan to receive taps.
        tipsTitleView.setHighlightColor(Color.parseColor("#00000000"));
        tipsTitleView.setText(spanned);
        tipsTitleView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Tag 1 cancels the detail request and tag 2 the sensitive-word check; other tags do
        // nothing.
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        switch (loadingDialog.getTag())
        {
            case 1:
                cancelDetailRequest();
                break;
            case 2:
                if (sensitiveChecker != null)
                    sensitiveChecker.cancelRequest();
                break;
        }
    }

    @Override
    public CharSequence getTitle() {
        // Falls back to a fixed title until a non-blank name is known.
        if (works != null && StringUtils.isNotBlank(works.name))
            return works.name;
        return "视频作品详情";
    }

    @Override
    public void onVideoEmpty()
    {
        // No playable video: fetch details again, with a loading dialog.
        setFullScreen(true);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Export goes through the sensitive-word flow as action 2; remake requests the template
        // detail.
        if (v == outputView)
        {
            setActionType(2);
            SunflowerHelper.onEvent(activity, "0811004_01");
        }
        else if (v == remakeView)
        {
            registerScreenReceiver();
            SunflowerHelper.onEvent(activity, "0811006_01");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    protected View createView()
    {
        // Inflated with the application context and no parent.
        LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        View rootView = inflater.inflate(R.layout.entity_videowork_detail, null);
        remakeView = rootView.findViewById(R.id.video_remake);

        optView = rootView.findViewById(R.id.video_opt);
        playerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_player);
        tipsTitleView = (TextView) rootView.findViewById(R.id.tv_tips_title);
        playerLayout.addView(createHeaderView(inflater));
        hideDescription();
        // Must follow the tipsTitleView lookup, which it writes to.
        onError();
        outputView = rootView.findViewById(R.id.tv_output);

        outputView.setOnClickListener(this);
        remakeView.setOnClickListener(this);
        downloadView = rootView.findViewById(R.id.rl_download);
        // Initial share dialog from the constructor's works; replaced after each detail refresh.
        initShareDialog();
        SunflowerHelper.onPageStart(activity, "0811002_06");
        return rootView;
    }

    private boolean onStarted()
    {
        // True only when mLocalPath is non-blank and the file exists; works must be non-null.
        return StringUtils.isNotBlank(works.mLocalPath) && FileHelper.fileExists(works.mLocalPath);
    }

    private boolean onReady()
    {
        // Playable means a non-blank URL or an existing local file.
        return works != null && (StringUtils.isNotBlank(works.video_url) || onStarted());
    }

    /**
     * 取消作品详情请求
     */
    private void cancelDetailRequest()
    {
        if (detailRequest != null)
        {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    @Override
    protected void onDelayedTask()
    {
        // The cache read runs through AppCache.post and its result reaches onMessage through
        // message 1510.
        AppCache.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (works != null && StringUtils.isNotBlank(works.id))
                {
                    detailResult = AppCache.getVideoWorksDetail(works.id);
                    messageHandler.sendEmptyMessage(1510);
                }
            }
        });
    }

        /**
         * Entry point for save, export and share: records the action, then shows the
         * sensitive-word warning before continuing.
         */
        public void setActionType(int type)
    {
        if(sensitiveChecker == null)
            sensitiveChecker = new SensitiveWordAuditHelper(activity, null);
        this.actionType = type;
        releaseVideo();
    }

    @Override
    public void onDestroy()
    {
        // Tears down the exporter, both requests and the share dialog, then ends page tracking.
        super.onDestroy();
        dismissExportTask();
        cancelDetailRequest();
        unregisterScreenReceiver();
        //清除 share
        if (shareDialog != null) {
            shareDialog.onDismiss(shareDialog);
            shareDialog = null;
        }
        SunflowerHelper.onPageEnd(activity, "0811002_07", "0811002_06");
    }

    public void onAllUploaded()
    {
        // Releases any exporter, then rebuilds the share dialog from the current works before
        // showing it.
        dismissExportTask();
        if (!onReady())
        {
            showToastId(R.string.video_url_requesting);
            return;
        }
        initShareDialog();
        shareDialog.show();
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onAlreadySaved() {
        // When the video is already in the album, only the plain ShareDialog is shown.
        ShareDialog testShareDailog = new ShareDialog(activity);

        testShareDailog.show();
    }
}
