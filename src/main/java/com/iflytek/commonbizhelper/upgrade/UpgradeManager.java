/*
 * Runs an app upgrade from a version check through download to install. attach stores the context
 * and listener, then starts the UpdateChecker with this object as its callback. onCheckResult
 * records the result code, notifies the listener, and then shows a toast or an update dialog.
 * Confirming the dialog calls startDownload, which hands a UrlSource to DownloadManager. The
 * download callbacks post to the handler to update the progress dialog, show failures or install
 * the APK. Each stage gets an UpgradeStrategy from createStrategy using the stored result code,
 * and the strategy decides whether to cancel the download and whether to report onFinished.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.common.system.AppInstaller;
import com.iflytek.system.ExternalStorageUtils;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.R;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.controlview.dialog.MessageDialog;

/**
 * 升级处理管理
 */
public class UpgradeManager
        implements BatchCallback, UpdateChecker.CheckCallback {

    /**
     * Used only by onComplete to install the APK, so setAppContext must be called before a
     * download finishes; dialogs and toasts use context instead.
     */
    private Context appContext;
    private Context context;

    // 上次升级检查的日期
    private String savedVersion;

    // 升级检查时的结果
    private int  lastResultCode;

    // 升级策略
    private UpgradeStrategy strategy = null;

    // 是否开启版本检查缓存功能
    private boolean useCache;
    // 两次升级检查的最大日期间隔
    private int  maxCacheDays = 5;

    // 升级检查器
    private UpdateChecker     checker;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this manager; download callbacks go through it so dialog and toast work runs on that thread.
     */
    private Handler           handler   = new Handler();
    // 监听器
    private ManagerListener   listener;

    // 新版本下载请求
    private UrlSource downloadRequest;
    // 进度条
    private ProgressDialog    progressDialog;

    /**
     * onResultCode fires on each check result before the silent and cache early returns;
     * onCancelRequested comes from a strategy's onPrompt; onFinished comes only from notifyCancel.
     */
    public interface ManagerListener {
        public void onResultCode(int resultCode);

        public void onCancelRequested();
        public void onFinished();
    }

    // 是否是安静模式，无任何用户提示，默认为非静默模式
    private boolean           silent    = false;

    /**
     * 提示策略
     */
    public class PromptStrategy
            extends UpgradeStrategy {
        /**
         * Used for result code 1; it reports onFinished to the listener on failure, cancel and
         * completion.
         */
        public PromptStrategy() {

        }

        @Override
        public void onPrompt() {
            if (listener != null) {
                listener.onCancelRequested();
            }
        }

        @Override
        public void onFailure() {
            notifyCancel();
        }

        @Override
        public void onCancel() {
            // The download is cancelled before onFinished is reported, so the listener never sees
            // the end while a request is still queued.
            cancelDownload();
            notifyCancel();
        }

        @Override
        public void onComplete() {
            notifyCancel();
        }

    }

    /**
     * 静默策略
     */
    public class SilentStrategy
            extends UpgradeStrategy {

        /**
         * Used for result code 2; it only cancels the download on cancel and never calls
         * onFinished.
         */
        public SilentStrategy() {

        }

        @Override
        public void onPrompt() {
            if (listener != null) {
                listener.onCancelRequested();
            }
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onCancel() {
            cancelDownload();
        }

        @Override
        public void onComplete() {

        }

    }

    /**
     * A preset strategy field wins; otherwise code 1 gives PromptStrategy, 2 gives SilentStrategy,
     * and any other code gives null. Each call builds a fresh instance, so strategies hold no
     * state between stages, and every caller must null-check.
     */
    private UpgradeStrategy createStrategy(int alertPrompt) {
        UpgradeStrategy strategy = null;
        if (this.strategy != null) {
            strategy = this.strategy;
        } else {
            switch (alertPrompt) {
                case 1:
                    strategy = new PromptStrategy();
                    break;
                case 2:
                    strategy = new SilentStrategy();
                    break;
            }
        }

        return strategy;
    }

    // 通知升级结束
    private void notifyCancel() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void startDownload(int alertPrompt, String downloadUrl) {
        UpgradeStrategy strategy = createStrategy(alertPrompt);
        if (strategy != null) {
            strategy.onPrompt();
        }

        // With no external storage nothing is queued, no progress dialog appears, and the
        // strategy's onFailure runs at once.
        if (ExternalStorageUtils.isExternalStorageAvailable()) {
            showProgressDialog();
            // 下载保存的路径为升级安装文件夹
            String fileName = appName + ".apk";
            // savePath is joined directly, so it must end with a separator; with "/sdcard/up/" and
            // appName "App" this gives "/sdcard/up/App.apk" and "/sdcard/up/App.apk.temp", which
            // are both deleted before the download starts.
            String savePath = this.savePath + fileName;
            String tmpsavePath = savePath + ".temp";
            FileHelper.deleteFile(savePath);
            FileHelper.deleteFile(tmpsavePath);
            // The request is kept so that cancelDownload can pass the same object back to
            // DownloadManager.cancel.
            downloadRequest = new UrlSource("101", downloadUrl, fileName, this.savePath);
            DownloadManager.getInstance().start(this.context, downloadRequest, this, null);
        } else {
            showToast("请检查SD卡");
            if (strategy != null) {
                strategy.onFailure();
            }
        }
    }

    private void showToast(String log) {
        Toast.makeText(this.context.getApplicationContext(), log, Toast.LENGTH_LONG).show();
    }

    private String appName;
    private String savePath;

    public UpgradeManager(String appName, String savePath) {
        this.appName = appName;
        this.savePath = savePath;
    }

    // 取消下载
    private void cancelDownload() {
        if (downloadRequest != null) {
            DownloadManager.getInstance().cancel(downloadRequest);
            // Clearing the field makes a second cancel a no-op.
            downloadRequest = null;
        }
    }

    // 显示进度条
    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this.context, this.appName + "正在下载\n......", "");
        this.progressDialog.setCancelable(true);
        // Dismissing sends the download to the background without cancelling it, and progress
        // updates then stop because onProgress checks progressDialog for null.
        this.progressDialog.setListener(new ProgressDialog.ProgressClickListener() {

            @Override
            public void onBackgroundClick() {
                // 后台下载升级
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                showToast("正在后台下载新版本，请稍候");
            }

            @Override
            public void onBackPressed() {
                // 返回键
                MessageDialog dialog =
                        new MessageDialog(context, "退出更新？", null, "取消", "确认", true);
                dialog.setListener(new MessageDialog.ButtonListener() {

                    // Left empty, so this choice closes the question and the download continues
                    // with its progress dialog still shown.
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        // 退出下载升级即可
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // lastResultCode was set by onCheckResult, so this picks the same strategy
                        // the update dialog used.
                        UpgradeStrategy strategy = createStrategy(lastResultCode);
                        if (strategy != null) {
                            strategy.onCancel();
                        }
                    }
                });
                dialog.setTitleGravity(Gravity.CENTER);
                dialog.show();
            }
        });
        // Only the silent-strategy code resets the dialog before showing it.
        if (lastResultCode == 2) {
            this.progressDialog.reset();
        }
        this.progressDialog.show();
    }

    /**
     * 附加管理上下文，并开始升级检查
     */
    public void attach(Context context, UpdateChecker checker, ManagerListener listener) {
        this.context = context;
        this.savedVersion = null;
        // Cache state is cleared on every attach, so the date-gap check in onCheckResult is
        // skipped unless useCache and savedVersion are set before the checker reports.
        this.useCache = false;

        // 设置监听器
        this.listener = listener;
        this.checker = checker;
        if (checker != null) {
            // setSilent should be called before this, because onCheckResult reads silent when the
            // result arrives.
            this.checker.check(this);
        }
    }

    public void setAppContext(Context context) {
        this.appContext = context;
    }

    @Override
    public void onStart(DownloadBatch batch, TaskListener listener) {

    }

    // 下载失败
    @Override
    public void onError(DownloadBatch batch, int errorCode, TaskListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Because errMsg starts empty, the else branch runs and the toast shows the
                // default failure text.
                String errMsg = "";
                if(null != errMsg && !"".equalsIgnoreCase(errMsg)) {
                    errMsg = "";
                } else {
                    errMsg = "升级失败，请稍后再试！";
                }
                UpgradeStrategy strategy = createStrategy(lastResultCode);
                if (strategy != null) {
                    strategy.onFailure();
                }

                showToast(errMsg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void onProgress(DownloadBatch batch, final long downloadLen, final long totalLen, TaskListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // Float division keeps the fraction: 512 of 2048 bytes gives 25. A totalLen of
                    // 0 gives NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
                    int percent = (int)(((float)downloadLen / (float)totalLen) * 100);
                    progressDialog.updateProgress(100, percent);
                }
            }
        });
    }

    @Override
    public void onComplete(DownloadBatch batch, TaskListener listener) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // 安装下载完成的安装包
                AppInstaller.install(appContext, batch.getItems().get(0).getFilePath());
                UpgradeStrategy strategy = createStrategy(lastResultCode);
                if (strategy != null) {
                    strategy.onComplete();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * 设置静默升级的标志
     * @param silent
     *            是否静默升级
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * 检查结果回调接口回调
     * @param isSilent
     *            是否不提示检查结果信息
     * @param result
     *            当前的服务端检查结果
     * @param downloadUrl
     *            下载链接
     * @param message
     *            检查结果信息
     * @param newVersionDesc
     *            新版本名称
     */
    @Override
    public void onCheckResult(boolean isSilent, final int result, final String downloadUrl,
                              String message, String newVersionDesc) {

        // Stored so that later download and dialog callbacks can rebuild the matching strategy
        // through createStrategy.
        this.lastResultCode = result;

        // 更新通知监听器
        if (listener != null) {
            listener.onResultCode(lastResultCode);
        }

        // 升级检查静默与非静默的开关，在上层应用直接使用安静模式的接口
        if (this.silent) {
            // Silent mode skips every toast and dialog, but the listener has already received the
            // result code.
            return;
        }

        // 若开启检查缓存，距上次检查未超过限定天数则不提示
        if (this.useCache && StringUtils.isNotBlank(this.savedVersion)) {
            // A gap below maxCacheDays suppresses all prompts: with the default of 5, a gap of 3
            // returns here, while 5 goes on to the prompts.
            String cacheVersion = this.savedVersion;
            String latestVersion = DateUtils.getToday();
            int days = DateUtils.getDaysBetween(cacheVersion, latestVersion);
            if (days < maxCacheDays) {
                return;
            }
        }

        // 没有更新的检查结果
        if (result == 0) {
            if (!isSilent) {
                // 若提示信息为空，则使用默认的无须升级提示
                String msg = message;
                if (StringUtils.isBlank(msg)) {
                    msg = context.getString(R.string.noneedupgrade);
                }
                showToast(msg);
            }
        } else {
            // 需要更新的检查结果
            if (StringUtils.isBlank(downloadUrl)) { // 下载链接为空，则打印结果信息
                if (!isSilent) {
                    showToast(message);
                }
            } else { // 下载链接不为空，直接进入下载对话框
                String title = "发现新版本";
                // 附加新版本名称
                if (!StringUtils.isBlank(newVersionDesc)) {
                    title = title + newVersionDesc;
                }
                // result and downloadUrl are final so the listener can capture them; confirming
                // passes the code on to startDownload, which picks the strategy.
                UpdateDialog dialog = new UpdateDialog(context, title, message, new UpdateDialog.UpdateClickListener() {
                    @Override
                    public void onConfirm() {
                        // 开始下载新版本
                        startDownload(result, downloadUrl);
                    }

                    @Override
                    public void onCancel() {
                        // 取消升级
                        UpgradeStrategy strategy = createStrategy(result);
                        if (strategy != null) {
                            strategy.onCancel();
                        }
                    }
                });
                // Code 1 shows a single immediate-update button in place of the choice.
                if (result == 1) {
                    // 只显示一个立即更新按钮
                    dialog.showSingleButton();
                }
                // Cancelling by back key or outside touch runs the same strategy onCancel as the
                // cancel button.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UpgradeStrategy strategy = createStrategy(result);
                        if (strategy != null) {
                            strategy.onCancel();
                        }
                    }
                });
                dialog.show();
            }
        }
    }


}
