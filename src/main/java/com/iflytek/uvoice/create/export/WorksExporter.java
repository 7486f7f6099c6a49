/*
 * Exports a synthesized audio or video work by sharing its link, downloading the media file, or
 * handing the file to QQ, WeChat or the system share sheet. loadWorks records the URL and works id
 * and opens a platform dialog, or for video a type dialog that calls back into
 * onExportTypeSelected. A blank URL means synthesis is unfinished, so a PollingTask is started and
 * its onSuccess fills in the URL and resumes the chosen path. Downloads report through
 * BatchCallback objects that update a shared waiting dialog, and share results come back through
 * ShareManager listeners or local broadcasts.
 */
package com.iflytek.uvoice.create.export;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.AppLauncher;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.FileUriUtils;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.controlview.dialog.TipDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.share.ShareManager;
import com.iflytek.uvoice.create.QrOutputActivity;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.WorksPlayActivity;

import java.io.File;

/**
 * One instance serves one host screen, keeping the current URL, paths, dialogs, poller and
 * download task in fields that the dialog, polling and download callbacks all read and overwrite.
 */
public class WorksExporter implements ShareManager.ShareListener, ShareManager.ErrorListener, ExportTypeDialog.ExportTypeSelectedListener, PollingTask.PollingListener {

    /**
     * Prefixed directly to the file name taken from the URL in buildFilePath, and passed as the
     * first argument of the QQ fallback share.
     */
    public String saveDir;
    /*
    * 分享的内容
    * */
    public String shareContent;
    /*
    * 分享的标题
    * */
    public String shareTitle;
    //宿主环境
    private Context hostContext;
    //作品链接
    private String worksUrl;
    //作品ID
    private String worksId;
    //保存的本地目录的绝对路径
    private String saveDirPath;
    //文件名称
    private String fileName;
    //文件路径
    private String filePath;
    /*
     * 作品类型，0音频合成，1视频合成
     * */
    private int worksType;

    /**
     * Holds the export type last chosen in onExportTypeSelected and stays 0 until then, so for
     * works types 0, 2 and 3 it never equals EXPORT_TYPE_EXPORT. That makes a finished poll open
     * the share dialog instead of downloading.
     */
    private int progressMode;

    private OutputTypeDialog loadingDialog;
    private TipDialog toastDialog;
    private PlatformShareDialog shareChoiceDialog;
    /**
     * The single waiting dialog shared by polling and downloads; while it is non-null both the
     * poller and the download callbacks write progress into it.
     */
    private WaitingDialog progressDialog;

    //轮询任务
    private PollingTask synthPoller;

    //共享任务
    private UrlSource shareTask;
    // 等待合成
    private boolean waitingForSynth;
    /**
     * Non-null exactly while registered with LocalBroadcastManager, which keeps register and
     * unregister from running twice.
     */
    private ShareResultReceiver shareResultReceiver;
    private SharePlatformDialog platformDialog;
    /**
     * Told the resolved works URL once a synthesis poll succeeds.
     */
    private PathListener pathListener;

    /**
     * Registers the broadcast receiver at once, so the host must later call releaseReceiver unless
     * a share success has already unregistered it.
     */
    public WorksExporter(Context hostContext, int worksType) {
        this.hostContext = hostContext;
        this.worksType = worksType;
        registerShareReceiver();
    }

    public static void shareFile(Context context, String str) {
        File file = new File(str);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getFileUri(context, file));
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "选择导出途径"));
    }

    /**
     * 展示下载完成的提示弹窗
     */
    private void showDownloadFinished(String filePath) {
        dismissToastDialog();
        String tip;
        // Video works get a fixed tip, while the other types show the saved path formatted into
        // the message.
        if (worksType == 1) {
            tip = hostContext.getResources().getString(R.string.video_download_finish_tip);
        } else {
            tip = hostContext.getResources().getString(R.string.download_finish_path, filePath);
        }
        toastDialog = new TipDialog(hostContext, hostContext.getResources().getString(R.string.download_finish), tip, true);
        toastDialog.show();
    }

    /**
     * 根据工作类型解析出对应的文件的URL
     *
     * @see BaseWorks
     */
    private String resolveMediaUrl(BaseWorks baseWorks) {
        // Depends on the works' own type code, not on worksType: codes 1, 2 and 4 use the audio
        // URL, 3 the video URL, and any other code yields an empty string that callers treat as
        // blank.
        String mediaUrl = "";
        switch (baseWorks.getType()) {
            case 1:
            case 2:
            case 4: {
                mediaUrl = baseWorks.getAudioUrl();
                break;
            }
            case 3: {
                mediaUrl = baseWorks.getVidioUrl();
                break;
            }
        }
        return mediaUrl;
    }

    private void showToast(String msg) {
        Toast.makeText(hostContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void showToastRes(int res) {
        Toast.makeText(hostContext.getApplicationContext(), res, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces shareTask so that cancelDownloadTask always targets the newest download, and passes
     * a ShareCallback whose shareType picks what happens on completion: 0 QQ, 1 WeChat, 2 only a
     * download-finished tip.
     */
    private void startShareTask(int shareType) {
        //启动下载，下载成功后回调
        this.shareTask = new UrlSource("100", worksUrl, fileName, saveDirPath);
        DownloadManager.getInstance().start(hostContext, shareTask, new ShareCallback(shareType), null);
    }

    private void buildFilePath() {
        // Must run after worksUrl is set, since the file name comes from the URL's last segment.
        fileName = saveDir + PathUtils.getFileNameFromUrl(worksUrl);
        // Types 0 and 3 use the works directory, 2 the audio sample directory and 1 the camera
        // directory; any other type leaves saveDirPath as it was.
        if (worksType == 0 || worksType == 3) {
            saveDirPath = StoragePaths.getInstance().getWorksDir();
        } else if (worksType == 2) {
            saveDirPath = StoragePaths.getInstance().getAudioSampleDir();
        } else if (worksType == 1) {
            saveDirPath = StoragePaths.getInstance().getCameraDir();
        }
        // Joins directory and name with no separator added, so exportFile's existence check and
        // the share callbacks all rely on this exact string.
        filePath = saveDirPath + fileName;
    }

    /**
     * Listens for the three results of a WeChat share delivered as local broadcasts inside the
     * app.
     */
    private void registerShareReceiver() {
        if (shareResultReceiver == null) {
            shareResultReceiver = new ShareResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("sharewxsuccess");
            filter.addAction("sharewxcancel");
            filter.addAction("sharewxerror");
            LocalBroadcastManager.getInstance(hostContext).registerReceiver(shareResultReceiver, filter);
        }
    }

    private void unregisterShareReceiver() {
        if (shareResultReceiver != null) {
            LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(shareResultReceiver);
            shareResultReceiver = null;
        }
    }

    /**
     * 导出文件
     */
    private void exportFile() {
        // A blank URL starts polling only for types 0 and 1; other types do nothing here.
        if (StringUtils.isBlank(worksUrl)) {
            //作品URL为空，表示作品未合成完成，启动轮询查询合成状态
            if (worksType == 0) {
                startSynthPolling();
            } else if (worksType == 1) {
                startLongSynthPolling();
            }
        } else {
            File shareFile = new File(filePath);
            //已经下载过了，直接拉起分享面板分享本地文件
            if (shareFile.exists() && shareFile.length() > 0) {
                shareFile(hostContext, filePath);
            } else {
                //启动下载，下载成功后回调
                waitingForSynth = false;
                startDownload();
            }
        }
    }

    /**
     * 导出为链接
     */
    private void exportWithPlay() {
        // Same polling rule as exportFile, but a ready URL goes straight to the share dialog
        // instead of a file download.
        if (StringUtils.isBlank(worksUrl)) {
            //作品URL为空，表示作品未合成完成，启动轮询查询合成状态
            if (worksType == 0) {
                startSynthPolling();
            } else if (worksType == 1) {
                startLongSynthPolling();
            }
        } else {
            showExportDialog();
        }
    }

    private void dismissToastDialog() {
        if (toastDialog != null) {
            toastDialog.dismiss();
            toastDialog = null;
        }
    }

    /**
     * 开始轮询音频合成进度，成功后回调当前对象的onSuccess函数，
     * 进入导出流程
     */
    private void startSynthPolling() {
        // An existing poller is reused; cancelSynthPoller nulls the field, so after any stop a
        // fresh task is built with the current worksId.
        if (synthPoller == null) {
            synthPoller = new SynthProgressTask(worksId, 1);
        }
        // The flag is set even if a download later follows, so that download's progress fills the
        // second half of the bar.
        synthPoller.start(hostContext, this);
        showWaitingDialog();
        waitingForSynth = true;
    }

    /**
     * 开始轮询视频合成进度，成功后回调当前对象的onSuccess函数，
     * 进入导出流程
     */
    private void startLongSynthPolling() {
        if (synthPoller == null) {
            synthPoller = new VideoSynthPoller(worksId, 30000L);
        }
        synthPoller.start(hostContext, this);
        showWaitingDialog();
        waitingForSynth = true;
    }

    /**
     * 显示进度提示框
     */
    private void showWaitingDialog() {
        // A dialog that is already showing is kept, which lets polling and the download after it
        // share one dialog and one progress bar.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new WaitingDialog(hostContext, hostContext.getResources().getString(R.string.output_waiting_tips));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Whenever the waiting dialog is dismissed, whether by the user or by
                    // dismissWaitingDialog, the running poller and download are cancelled as well.
                    cancelSynthPoller();
                    cancelDownloadTask();
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    }

    /**
     * 取消进度提示框
     */
    private void dismissWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 取消分享音频合成轮询
     */
    private void cancelSynthPoller() {
        if (synthPoller != null) {
            synthPoller.stop();
            synthPoller = null;
        }
    }

    private void showExportDialog() {
        boolean supportShare = WorksPlayActivity.isShareSupported(hostContext);
        if (supportShare) {
            // Audio-like types get the full option dialog, where each download-based option ends
            // in ShareCallback with its own share type.
            if (worksType == 0
                    || worksType == 3
                    || worksType == 2) {
                shareChoiceDialog = new PlatformShareDialog(hostContext, worksId, worksType, new PlatformShareDialog.ShareOptionListener() {

                    @Override
                    public void onOptionSelected(int type) {
                        // Options 1 and 2 first check that QQ or WeChat is installed and only
                        // toast if it is not; option 4 downloads with no check, and option 3 opens
                        // the QR code screen.
                        switch (type) {
                            case 1:
                                if (!AppLauncher.isQqInstalled(hostContext)) {
                                    showToast("您还没有安装QQ");
                                } else {
                                    startShareTask(0);
                                }
                                break;
                            case 2:
                                if (!AppLauncher.isWeChatInstalled(hostContext)) {
                                    showToast("您还没有安装微信");
                                } else {
                                    startShareTask(1);
                                }
                                break;
                            case 4:
                                startShareTask(2);
                                break;
                            case 3: {
                                // The launch below casts hostContext to Activity, so this option
                                // requires the host context to be an Activity.
                                Intent qr = new Intent(hostContext, QrOutputActivity.class);
                                qr.putExtra("worksid", worksId);
                                qr.putExtra("type", type);
                                qr.putExtra("workstype", worksType);
                                ((Activity) hostContext).startActivityForResult(qr, 1);
                                if (type == 0) {
                                    SunflowerHelper.onEvent(hostContext,
                                            "0803002_01");
                                } else if (type == 2) {
                                    SunflowerHelper.onEvent(hostContext,
                                            "0502006_01");
                                }
                                break;
                            }
                        }
                    }
                });
                shareChoiceDialog.show();
            } else if (worksType == 1) {
                // Video works share the link text for QQ and WeChat, not the file; only option 4
                // downloads the video.
                platformDialog = new SharePlatformDialog(hostContext, new SharePlatformDialog.PlatformSelectedListener() {

                    @Override
                    public void onPlatformSelected(int result) {
                        ShareManager shareManager = new ShareManager(hostContext);
                        switch (result) {
                            case 1: {
                                //分享到QQ
                                if (!AppLauncher.isQqInstalled(hostContext)) {
                                    showToast("您还没有安装QQ");
                                } else {
                                    shareToQQ(shareManager);
                                }
                                break;
                            }
                            case 2: {
                                //分享到微信朋友圈
                                if (!AppLauncher.isWeChatInstalled(hostContext)) {
                                    showToast("您还没有安装微信");
                                } else {
                                    // The URL is shared as WeChat text, and the outcome arrives
                                    // through onSuccess, onFailure and onError or through the
                                    // broadcast receiver.
                                    shareManager.shareWxText(worksUrl, 1, WorksExporter.this);
                                }
                                break;
                            }
                            case 4: {
                                startShareTask(2);
                                break;
                            }
                        }
                    }
                });
                platformDialog.show();
            }
        } else {
            // When sharing is not supported the URL is offered as plain text to any app through
            // the system chooser.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, worksUrl);
            intent.setType("text/plain");
            hostContext.startActivity(Intent.createChooser(intent, "选择导出途径"));
        }
    }

    /**
     * 启动下载，下载成功后拉起分享面板
     */
    private void startDownload() {
        // Uses the shared shareCallback, whose completion opens the generic file chooser rather
        // than a specific platform.
        this.shareTask = new UrlSource("100", worksUrl, fileName, saveDirPath);
        DownloadManager.getInstance().start(hostContext, shareTask, shareCallback, null);
    }

    /**
     * 取消分享文件下载
     */
    private void cancelDownloadTask() {
        // Nulled after cancelling so a second call does nothing.
        if (shareTask != null) {
            DownloadManager.getInstance().cancel(shareTask);
            shareTask = null;
        }
    }

    private void onShareSuccess() {
        showToastRes(R.string.output_success);
        // Unregistering here means later share broadcasts are ignored for the rest of this
        // instance's life, because only the constructor registers the receiver.
        unregisterShareReceiver();
        if (shareChoiceDialog != null) {
            shareChoiceDialog.dismiss();
            shareChoiceDialog = null;
        }
        if (platformDialog != null) {
            platformDialog.dismiss();
            platformDialog = null;
        }
    }

    @Override
    public void onSuccess() {
        onShareSuccess();
    }

    @Override
    public void onFailure() {
        showToastRes(R.string.output_failed);

    }

    @Override
    public void onError(int errorCode) {
        // Only codes -6, -5 and -4 get feedback: empty share content, a WeChat version too old,
        // and WeChat not installed; other codes are silently ignored.
        switch (errorCode) {
            case -6:
                //分享内容为空
                showToastRes(R.string.sharecontent_empty_tip);
                break;
            case -5:
                PayOrderPlatformFragment.showWeixinInstallDialog(hostContext, hostContext
                        .getString(R.string.share_weixin_version_limit));
                break;
            case -4:
                PayOrderPlatformFragment.showWeixinInstallDialog(hostContext, hostContext.getString(R.string.share_weixin_uninstall));
                break;
        }
    }

    @Override
    public void onProgress(int progress, int duration, PollingTask poller) {
        if (progressDialog != null) {
            // In file-export mode polling fills only the first half of the bar and the download
            // fills the rest, e.g. a synthesis progress of 60 shows as 30.
            int actual = progressMode == EXPORT_TYPE_EXPORT?progress/2:progress;
            progressDialog.setProgress(actual);
        }
    }

    @Override
    public void onWait(int synthStatus, long duration, PollingTask poller) {
        if (progressDialog != null) {
            // While the server reports the work as waiting, the bar is held at a fixed 10 whatever
            // the status.
            progressDialog.setProgress(10);
        }
    }

    // 载入并导出作品
    public void loadWorks(BaseWorks w) {
        // The file path is only built when a URL exists; otherwise it is built after polling
        // supplies the URL.
        this.worksUrl = resolveMediaUrl(w);
        if (StringUtils.isNotBlank(this.worksUrl)) {
            buildFilePath();
        }
        worksId = w.getWorksId();
        // Type 1 asks for an export type first, and every other path starts from the share dialog;
        // types outside 0 to 3 open nothing.
        if (worksType == 0
                || worksType == 3
                || worksType == 2) {
            showExportDialog();
        } else if (worksType == 1) {
            //视频作品的时候，弹出一个展示对话框
            ExportTypeDialog vod = new ExportTypeDialog(hostContext, this);
            vod.show();
        }
    }

    @Override
    public void onFailed(BaseResult result, PollingTask poller) {
        cancelSynthPoller();
        showToastRes(R.string.output_failed);
        dismissWaitingDialog();
    }

    public void setPathListener(PathListener pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * Same flow as the BaseWorks overload, with the URL given directly instead of resolved from
     * the works' type code.
     */
    public void loadWorks(String url, String worksId) {
        this.worksUrl = url;
        if (StringUtils.isNotBlank(this.worksUrl)) {
            buildFilePath();
        }
        this.worksId = worksId;
        if (worksType == 0
                || worksType == 3
                || worksType == 2) {
            showExportDialog();
        } else if (worksType == 1) {
            ExportTypeDialog vod = new ExportTypeDialog(hostContext, this);
            vod.show();
        }
    }

    @Override
    public void onTimeout(PollingTask poller) {
        // A timeout is handled exactly like a failed poll: the poller is stopped, a failure toast
        // is shown and the waiting dialog closed.
        cancelSynthPoller();
        showToastRes(R.string.output_failed);
        dismissWaitingDialog();
    }

    @Override
    public void onSuccess(BaseResult result, PollingTask poller) {
        // Stopped first so no further progress or result callbacks arrive while the export
        // continues.
        cancelSynthPoller();
        if (worksType == 0) {
            // The result is cast by worksType, so type 0 must be polled with the audio task and
            // type 1 with the video task; a missing works object leaves worksUrl unchanged.
            User_works_qry_singleResult singleResult = (User_works_qry_singleResult) result;
            if (singleResult != null) {
                if (singleResult.user_works != null) {
                    worksUrl = singleResult.user_works.getAudioUrl();
                }
            }
        } else if (worksType == 1) {
            VideoWorksDetailResult single = (VideoWorksDetailResult) result;
            if (single != null) {
                if (single.works != null) {
                    worksUrl = single.works.getVidioUrl();
                }
            }
        }

        // Rebuilt unconditionally because loadWorks skipped it while the URL was blank.
        buildFilePath();
        if (pathListener != null) {
            pathListener.onPathReady(worksUrl);
        }

        // File export downloads at once under the still-open waiting dialog; every other mode
        // closes the dialog and shows the share options for the new URL.
        if (progressMode == EXPORT_TYPE_EXPORT) {
            startDownload();
        } else {
            dismissWaitingDialog();
            showExportDialog();
        }
    }


    /*
    * 输出文件类
    * */
    public static final int EXPORT_TYPE_EXPORT = 1;
    /*
    * 输出链接类
    * */
    public static final int EXPORT_TYPE_LINK = 2;
    /*
    * 下载到本地目录
    * */
    public static final int EXPORT_TYPE_DOWNLOAD = 3;



    /*
    *
    * @see ExportTypeSelectedListener
    * @param exportType 选择的导出类型
    * */
    @Override
    public void onExportTypeSelected(int exportType) {
        // Stored before dispatching so later poll and progress callbacks know which flow is
        // active.
        this.progressMode = exportType;
        switch (exportType) {
            case EXPORT_TYPE_EXPORT:
                exportFile();
                break;
            case EXPORT_TYPE_LINK:
                exportWithPlay();
                break;
            case EXPORT_TYPE_DOWNLOAD: {
                // Download mode skips the blank-URL check and starts a download with share type 2,
                // ending in the download-finished tip.
                startShareTask(2);
                break;
            }
        }
    }

    /**
     * Lets the host unregister the receiver on teardown; it is a no-op if a share success already
     * did so.
     */
    public void releaseReceiver() {
        unregisterShareReceiver();
    }

    /**
     * Closes only the loading dialog and the audio platform dialog; the waiting dialog, tip dialog
     * and video platform dialog are left as they are.
     */
    public void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (shareChoiceDialog != null) {
            shareChoiceDialog.dismiss();
            shareChoiceDialog = null;
        }

    }

    /**
     * Maps the three WeChat share broadcasts onto the same handling as the ShareManager listeners,
     * and ignores a cancel.
     */
    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // A success goes through onShareSuccess, which also unregisters this receiver.
                if ("sharewxsuccess".equals(action)) {
                    onShareSuccess();
                } else if ("sharewxerror".equals(action)) {
                    showToastRes(R.string.output_failed);
                } else if ("sharewxcancel".equals(action)) {
                }
            }
        }

    }

    public void shareToQQ(ShareManager manager) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, worksUrl);
        intent.setType("text/plain");
        // The explicit QQ activity launch throws if that component cannot be started, and the
        // catch then falls back to ShareManager's own QQ share with the title, content and URL.
        try {
            intent.setPackage("com.tencent.mobileqq");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            hostContext.startActivity(intent);
        } catch (Exception e) {
            manager.shareToQQ(saveDir, shareTitle, worksUrl, shareContent, null, hostContext.getString(R.string.app_name), this);
        }
    }

    /*
    * 下载监听（分享监听）
    * */
    private BatchCallback shareCallback = new BatchCallback() {

        // Callback used by startDownload; every method posts its work onto the host Activity's UI
        // thread, so the host context must be an Activity. On error the waiting dialog closes, a
        // failure toast shows and the task reference is dropped.
        @Override
        public void onError(DownloadBatch batch, int arg1, TaskListener arg2) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    showToastRes(R.string.output_failed);
                    shareTask = null;
                }
            });
        }

        @Override
        public void onProgress(DownloadBatch arg0, final long arg1, final long arg2, TaskListener arg3) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // total may be unknown (0) before the download reports its size
                    int percent = arg2 > 0 ? (int) ((arg1 * 100L) / arg2) : 0;
                    if (progressDialog != null) {
                        if (waitingForSynth) {
                            //分享等待合成的情况下，进度分为两段，前半段是合成的阶段的进度，后半段是分享的进度
                            int actualPercent = (int) (50 + percent * 0.5);
                            progressDialog.setProgress(actualPercent);
                        } else {
                            progressDialog.setProgress(percent);
                        }
                    }
                }
            });
        }

        @Override
        public void onStart(DownloadBatch arg0, TaskListener arg1) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A download started without polling has no dialog yet, so one is opened here
                    // on first start.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showWaitingDialog();
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadBatch batch, TaskListener listener) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing before sharing also cancels the finished task through the
                    // dialog's dismiss listener, then the file at filePath is offered through the
                    // generic chooser.
                    dismissWaitingDialog();
                    shareTask = null;
                    shareFile(hostContext, filePath);
                }
            });
        }
    };

    /**
     * Download callback for startShareTask that carries a share type chosen at creation, so
     * several downloads can each end in their own platform share.
     */
    class ShareCallback implements BatchCallback {
        private int shareType;

        public ShareCallback(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onError(DownloadBatch batch, int arg1, TaskListener arg2) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same error handling as the shared callback: close the dialog, show a failure
                    // toast and forget the task.
                    dismissWaitingDialog();
                    showToastRes(R.string.output_failed);
                    shareTask = null;
                }
            });
        }

        @Override
        public void onProgress(DownloadBatch arg0, final long arg1, final long arg2, TaskListener arg3) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // total may be unknown (0) before the download reports its size
                    int percent = arg2 > 0 ? (int) ((arg1 * 100L) / arg2) : 0;
                    if (progressDialog != null) {
                        if (waitingForSynth) {
                            //分享等待合成的情况下，进度分为两段，前半段是合成的阶段的进度，后半段是分享的进度
                            int actualPercent = (int) (50 + percent * 0.5);
                            progressDialog.setProgress(actualPercent);
                        } else {
                            progressDialog.setProgress(percent);
                        }
                    }
                }
            });
        }

        @Override
        public void onStart(DownloadBatch arg0, TaskListener arg1) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showWaitingDialog();
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadBatch batch, TaskListener listener) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For video only, the downloaded file is passed to a media scan so gallery
                    // apps can find it.
                    if (worksType == 1) {
                        FileHelper.scanMedia(hostContext, filePath);
                    }
                    ShareManager manager = new ShareManager(hostContext);
                    dismissWaitingDialog();
                    shareTask = null;
                    File shareFile = new File(filePath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getFileUri(hostContext, shareFile));

                    intent.setType("*/*");
                    // Builds one file-stream intent and either sends it to a fixed platform
                    // component or, for type 2, just shows where the file was saved.
                    switch (shareType) {
                        case 0: {
                            //分享到QQ
                            try {
                                // If QQ's share activity cannot be started, the fallback shares
                                // the link through ShareManager instead of the file.
                                intent.setPackage("com.tencent.mobileqq");
                                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                hostContext.startActivity(intent);
                            } catch (Exception e) {
                                manager.shareToQQ(saveDir, shareTitle, worksUrl, shareContent, null, hostContext.getString(R.string.app_name), WorksExporter.this);
                            }
                            break;
                        }
                        case 1: {
                            //分享到微信
                            try {
                                // Targets WeChat's share activity by class name; if that launch
                                // throws, only the works URL is shared as WeChat text.
                                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(componentName);
                                hostContext.startActivity(intent);
                            } catch (Exception e) {
                                manager.shareWxText(worksUrl, 1, WorksExporter.this);
                            }
                            break;
                        }
                        case 2: {
                            // Download-only mode shares nothing and just tells the user the
                            // download finished.
                            showDownloadFinished(filePath);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the works URL once a synthesis poll has produced it.
     */
    public interface PathListener {
        public void onPathReady(String filePath);
    }

}
