/*
 * Posts links, music, video and QQ/Qzone content to WeChat, Weibo and QQ through the shared share
 * library, attaching a downsampled thumbnail when one is available. The constructor registers a
 * local broadcast receiver for result actions. Given an image path, it also starts loading that
 * image, while a 15-second message on timeoutHandler marks the instance ready regardless. Each
 * deferrable share method saves its arguments in fields and either shares at once when ready, or
 * sets pendingShow and shows a cancelable LoadingDialog. The thumbnail arrival or the dialog
 * timeout then replays the saved request through dispatchPendingShare, and release() undoes the
 * registration and frees the thumbnail.
 */
package com.iflytek.commonbizhelper.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.R;
import com.iflytek.commonbizhelper.cropimage.BitmapUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.share.AppConfig;
import com.iflytek.share.ShareManager.ErrorListener;
import com.iflytek.share.ShareManager.ShareListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 分享管理类
 *
 */
public class ShareManager implements DialogInterface.OnCancelListener, LoadingDialog.TimeoutListener, ErrorListener {

    /**
     * Created lazily by whichever share path runs first and reused for every later share from this
     * instance.
     */
    private com.iflytek.share.ShareManager shareUtil;
    private Context context;

    /**
     * Downsampled thumbnail from loadThumbnail; it stays null if loading fails or has not
     * finished, and each share then decodes a default drawable instead. Recycled and cleared by
     * release().
     */
    protected Bitmap bitmap = null;

    private String title; // 分享标题
    private String content; // 分享内容
    private String targetUrl; // 分享地址（点击分享内容跳转地址）
    private String logoUrl;
    private String thumbUrl;
    private String imageUrl;
    /**
     * Key for dispatchPendingShare, 0 to 8, written by each deferrable share method so the request
     * can be replayed; the QQ and Qzone methods never set it.
     */
    private int shareType; // 分享类型
    private ShareCallback callback; // 分享回调接口
    /**
     * Read only by ShareResultReceiver: a weixin_circle result reports code 1 when this is 1 and
     * code 0 otherwise. Values 3 and 4 come from the QQ and Qzone methods.
     */
    private int shareMode;


    /**
     * False only while a thumbnail load started by the constructor is outstanding; set true by the
     * load result, by message 10 after 15 seconds, or by the dialog timeout.
     */
    private boolean ready = false; // 是否可以显示
    /**
     * True while a share request waits for the thumbnail; cleared before every new request, on
     * dialog cancel, on timeout and on release, so a late thumbnail never triggers a second share.
     */
    private boolean pendingShow = false; // 是否等待bitmap下载成功

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object; pending share replays are also posted here.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 10 only flips ready; dispatching a waiting request is left to the
                // LoadingDialog timeout, which is also 15000 ms.
                case 10:
                    ready = true;
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * inSampleSize for decodeSampled: 4 shrinks each side to a quarter, so a 400x400 image becomes
     * 100x100. Only decodes done after a change use the new value.
     */
    private int thumbSampleSize = 4;
    private ShareResultReceiver resultReceiver;

    /**
     * 分享管理类构造方法
     *
     * @param shareContext 上下文
     */
    public ShareManager(Context shareContext, String imagePath) {
        this.context = shareContext;
        resultReceiver = new ShareResultReceiver();
        IntentFilter intentFilter = new IntentFilter("sharewxsuccess");
        intentFilter.addAction("sharewxcancel");
        intentFilter.addAction("sharewxerror");
        // The receiver unregisters itself after the first broadcast it gets, so each instance
        // handles at most one broadcast result; sharewxcancel is received but produces no
        // callback.
        LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver,
                intentFilter);

        pendingShow = false;
        // With no image there is nothing to wait for, so shares go out at once with the default
        // icon.
        if (StringUtils.isNotBlank(imagePath)) {
            ready = false;
            // If imagePath is not a URL, loadThumbnail fetches nothing and ready only becomes true
            // when the 15000 ms message below arrives.
            loadThumbnail(imagePath);
            timeoutHandler.sendEmptyMessageDelayed(10, 15000);
        } else {
            ready = true;
        }
    }

    /**
     * Re-encodes source as full-quality JPEG and decodes it back with inSampleSize = size in
     * RGB_565, giving up alpha and colour depth for a smaller bitmap. Any exception is swallowed
     * and yields null, which makes the share paths fall back to the default icon. The source
     * bitmap is not recycled here.
     */
    private Bitmap decodeSampled(Bitmap source, int size) {
        Bitmap dest = null;
        if (source != null) {
            try {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                source.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);// 100表示图片质量
                if (null != jpeg) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(jpeg.toByteArray());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // 16 KB scratch buffer for the decoder.
                    options.inTempStorage = new byte[16 * 1024];
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inSampleSize = size;
                    dest = BitmapFactory.decodeStream(inputStream, null, options);
                }
            } catch (Exception e) {

            }
        }
        return dest;
    }

    /**
     * 分享链接到微信
     *
     * @param shareType 分享到 1:朋友圈 2：微信好友
     * @param title     标题
     * @param content   内容
     * @param linkUrl   分享链接地址
     */
    private void shareBitmapLink(int shareType, String title, String content,
                                 String linkUrl, ShareCallback callback) {
        // A blank link ends the call silently: nothing is shared and no callback fires.
        if (linkUrl == null || "".equals(linkUrl.trim())) {
            return;
        }
        ShareSdkInitializer.initQqAndWeixin(context);
        if (shareUtil == null) {
            shareUtil = new com.iflytek.share.ShareManager(context);
        }
        Bitmap defaultIcon = null;
        boolean recycleIcon = false;
        // The cached thumbnail is used only while it is non-null and not recycled; otherwise the
        // default drawable is decoded for this one call and recycled right after the share call
        // returns.
        if (bitmap == null || bitmap.isRecycled()) {
            defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shengbi_pay);
            recycleIcon = true;
        } else {
            defaultIcon = bitmap;
        }
        // This object is passed as the ErrorListener, so library error codes come back through
        // onError.
        shareUtil.shareWxWebpage(title, content, linkUrl, defaultIcon, shareType, this);
        // 释放临时解码的图标
        if (recycleIcon && defaultIcon != null) {
            defaultIcon.recycle();
            defaultIcon = null;
        }
    }

    /**
     * 以音乐形式分享到微信
     *
     * @param shareType 分享到 1:朋友圈 2：微信好友
     * @param title     标题
     * @param contnet   内容
     */
    private void shareBitmapWithDesc(int shareType, String title, String contnet,
                                     String description, String thumbUrl, ShareCallback callback) {
        // description is the value that must be non-blank; shareLinkWithImage and
        // shareImageLinkWithDesc pass their imageUrl in this slot and their targetUrl as thumbUrl.
        if (description == null || "".equals(description.trim())) {
            return;
        }

        ShareSdkInitializer.initQqAndWeixin(context);
        if (shareUtil == null) {
            shareUtil = new com.iflytek.share.ShareManager(context);
        }

        Bitmap defaultIcon = null;
        boolean recycleIcon = false;
        if (bitmap == null || bitmap.isRecycled()) {
            defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shengbi_pay);
            recycleIcon = true;
        } else {
            defaultIcon = bitmap;
        }

        shareUtil.shareWxMusic(title, contnet, description, thumbUrl, defaultIcon, shareType,
                this);
        // 释放临时解码的图标
        if (recycleIcon && defaultIcon != null) {
            defaultIcon.recycle();
            defaultIcon = null;
        }
    }

    @Override
    public void onError(int errorCode) {
        switch (errorCode) {
            case -5:
                showInstallDialog(context.getString(R.string.share_weixin_version_limit));
                break;
            case -4:
                showInstallDialog(context.getString(R.string.share_weixin_uninstall));
                break;
            case -6:
                showToastOnUi(R.string.sharecontent_empty_tip);
                break;
            default:
                break;
        }
    }

    /**
     * 微信分享未安装或者是版本过低弹出安装提示信息
     *
     * @param message
     */
    private void showInstallDialog(String message) {
        // Confirming opens a fixed web address with ACTION_VIEW; cancel does nothing.
        MessageDialog dialog = new MessageDialog(context, message, "", "安装", "取消", false);
        dialog.setListener(new MessageDialog.ButtonListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // startActivity throws when no app handles the intent, or when the context is not
                // an activity and the new-task flag is absent; the exception is only printed.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://weixin.qq.com/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 以视频形式分享到微信
     *
     * @param shareType    分享到 1:朋友圈 2：微信好友
     * @param title
     * @param contentText
     * @param imageUrl
     */
    private void shareBitmapWeixin(int shareType, String title, String contentText, String imageUrl,
                                   ShareCallback callback) {
        // imageUrl must be non-blank; shareWeixinLink and shareAppLink pass their targetUrl here,
        // so a blank target URL ends the call without sharing.
        if (StringUtils.isBlank(imageUrl)) {
            return;
        }

        ShareSdkInitializer.initQqAndWeixin(context);
        if (shareUtil == null) {
            shareUtil = new com.iflytek.share.ShareManager(context);
        }
        Bitmap defaultIcon = null;
        boolean recycleIcon = false;
        if (bitmap == null || bitmap.isRecycled()) {
            defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shengbi_pay);
            recycleIcon = true;
        } else {
            defaultIcon = bitmap;
        }

        shareUtil.shareWxVideo(title, contentText, imageUrl, defaultIcon, shareType, this);

        // 释放bitmap
        if (recycleIcon && defaultIcon != null) {
            defaultIcon.recycle();
            defaultIcon = null;
        }
    }

    private void loadThumbnail(String url) {
        // Null or blank input returns without loading, leaving ready false until message 10.
        if (url == null || StringUtils.isBlank(url)) {
            return;
        }
        BaseBitmapDataSubscriber mLoadBitmapListener = new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bm) {
                // A null result is ignored, leaving ready and pendingShow as they were.
                if (bm != null) {
                    // The delivered bitmap is passed through BitmapUtils.copyBitmap before
                    // sampling.
                    Bitmap src = BitmapUtils.copyBitmap(bm);

                    ready = true;
                    // Drops message 10, which is no longer needed once ready is set here.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    //压缩src。
                    bitmap = decodeSampled(src, thumbSampleSize);
                    // Only a request still waiting is replayed; if the dialog already timed out or
                    // was cancelled, pendingShow is false and the thumbnail is simply cached for
                    // later shares.
                    if (pendingShow) {
                        pendingShow = false;
                        dismissProgress();
                        // The replay is posted to timeoutHandler rather than run inline, so it
                        // executes on that handler's looper thread.
                        timeoutHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchPendingShare();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
            }
        };

        // Only URLs are fetched; anything else leaves the thumbnail unloaded.
        if (PathUtils.isUrl(url)) {
            ImageLoader.fetchDecoded(url, context.getApplicationContext(), mLoadBitmapListener);
        }

    }

    /**
     * 分发当前待分享内容
     */
    private void dispatchPendingShare() {
        // Re-invokes the public method matching shareType with the saved fields. Both callers set
        // ready first, so that method shares at once instead of deferring again. For example,
        // shareType 4 calls shareSinaLink with the saved thumbUrl and targetUrl.
        switch (shareType) {
            case 0:
                shareLinkWithImage(title, content, imageUrl, targetUrl, callback);
                break;
            case 1:
                shareLink(title, content, targetUrl, callback);
                break;
            case 2:
                shareImageLinkWithDesc(title, content, imageUrl, targetUrl, callback);
                break;
            case 3:
                shareImageLink(title, content, targetUrl, callback);
                break;
            case 4:
                shareSinaLink(title, content, thumbUrl, targetUrl, callback);
                break;
            case 5:
                shareLinkWithThumb(title, content, thumbUrl, imageUrl, targetUrl, callback);
                break;
            case 6:
                shareAppLink(title, content, targetUrl, callback);
                break;
            case 7:
                shareWeixinLink(title, content, targetUrl, callback);
                break;
            case 8:
                shareImageLinkWithThumb(title, content, thumbUrl, logoUrl, targetUrl, callback);
                break;
        }
    }


    private void showToastOnUi(final int resId) {
        // new Handler() binds to the looper of the calling thread, so this must run on a thread
        // that has one; the toast appears on that thread's next pass.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showToast(resId);
            }
        });
    }

    private void showToast(int resId) {
        // The application context is used so the toast does not depend on the lifetime of the
        // screen that started the share.
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Calling it again finds the receiver and bitmap already null and skips them. After
        // release, later shares fall back to the default icon and get no broadcast results.
        if(resultReceiver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        pendingShow = false;
    }

    /***
     * 分享到QQ空间
     *
     * @param title
     * @param contentText
     * @param description
     * @param targetUrl
     */
    public void shareWeixinLinkWithDesc(String title, String contentText, String description, String targetUrl,
                                        ShareCallback callback) {
        // Never deferred: goes straight to Qzone whether or not the thumbnail is ready, and leaves
        // shareType unchanged so it is never replayed. Success or failure reports code 4 to
        // whatever callback the field holds when the result arrives.
        shareMode = 4;
        this.callback = callback;
        pendingShow = false;
        String localTitle = StringUtils.isBlank(title) ? context.getString(R.string.app_name)
                : title;
        ShareSdkInitializer.initQqAndWeixin(context);
        if (shareUtil == null) {
            shareUtil = new com.iflytek.share.ShareManager(context);
        }
        // Null or blank content falls back to the logo_url string resource.
        String localText = contentText == null || "".equalsIgnoreCase(contentText.trim()) ? context
                .getString(R.string.logo_url) : contentText;
        shareUtil.shareToQzone(localTitle, localText,
                description, targetUrl, new ShareListener() {
                    @Override
                    public void onSuccess() {
                        if (ShareManager.this.callback != null) {
                            ShareManager.this.callback.onShareSuccess(4);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (ShareManager.this.callback != null) {
                            ShareManager.this.callback.onShareFailure(4);
                        }
                    }
                });
    }


    /**
     * Cancelling the loading dialog drops the waiting request; the thumbnail may still load and be
     * cached, but nothing is shared.
     */
    public void onCancel(DialogInterface dialog) {
        pendingShow = false;
    }

    @Override
    public void onTimedOut(LoadingDialog progressDialog, int requestId) {
        pendingShow = false;
        ready = true;
        dispatchPendingShare();
    }

    /**
     * @param shareTitle      标题
     * @param shareContent    内容
     * @param imageUrl        图片
     * @param targetUrl       跳转页面
     * @param shareCallback   分享回调函数
     */
    public void shareLinkWithImage(String shareTitle,
                                   String shareContent,
                                   String imageUrl,
                                   String targetUrl,
                                   ShareCallback shareCallback) {

        // A blank title becomes the app name. If not ready, the request waits up to 15000 ms
        // behind a cancelable dialog tagged 0x65 and is then replayed through
        // dispatchPendingShare.
        shareMode = 0;
        shareType = 0;
        this.title = StringUtils.isBlank(shareTitle) ? context.getString(R.string.app_name) : shareTitle;
        this.content = shareContent;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.callback = shareCallback;

        pendingShow = false;
        if (ready) {
            // imageUrl fills the description slot and targetUrl the thumbUrl slot of
            // shareBitmapWithDesc, so a blank imageUrl ends the call with no share.
            shareBitmapWithDesc(1, title, content, this.imageUrl, this.targetUrl, callback);
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }

    }

    /**
     * @param shareTitle    分享平台需展现的标题
     * @param shareContent  分享平台需展现的子标题
     * @param targetUrl     点击后需跳转的链接
     * @param shareCallback 分享回调函数对象,调用者可重写回调事件
     */
    public void shareLink(String shareTitle, String shareContent, String targetUrl, ShareCallback shareCallback) {
        shareMode = 0;
        shareType = 1;
        this.title = StringUtils.isBlank(shareTitle) ? context.getString(R.string.app_name) : shareTitle;
        this.content = shareContent;
        // Only the value sent uses the app-name fallback; the raw content stays in the field, so a
        // replay computes the same fallback again.
        String localContent = StringUtils.isBlank(shareContent) ? context.getString(R.string.app_name) : shareContent;
        this.targetUrl = targetUrl;
        this.callback = shareCallback;

        pendingShow = false;
        if (ready) {
            shareBitmapLink(1, title, localContent, this.targetUrl, callback);
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }
    }

    /***
     * 分享图片
     *
     * @param title
     * @param content
     * @param imageUrl    图片url
     * @param targetUrl
     */
    public void shareImageLinkWithDesc(String title, String content, String imageUrl,
                                       String targetUrl, ShareCallback callback) {
        shareMode = 1;
        shareType = 2;
        // Unlike the methods that fall back to the app name, a blank title here is replaced by
        // content.
        this.title = StringUtils.isBlank(title) ? content : title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.callback = callback;
        pendingShow = false;
        if (ready) {
            shareBitmapWithDesc(2, this.title, this.content, this.imageUrl, this.targetUrl, callback);
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }
    }

    public void setThumbSampleSize(int size) {
        // The value goes straight to inSampleSize; the Android decoder treats values of 1 or less
        // as 1, giving no downsampling.
        this.thumbSampleSize = size;
    }

    /**
     * 以音乐形式分享到新浪微博
     *
     * @param title       标题
     * @param content     内容
     * @param thumbUrl    分享的缩略图地址
     * @param imageUrl    图片地址
     * @param targetUrl   跳转到的页面地址
     */
    public void shareLinkWithThumb(String title, String content, String thumbUrl, String imageUrl,
                                   String targetUrl, ShareCallback callback) {
        // Weibo path: no listener is handed to shareWeiboMusic, so this method itself reports
        // nothing to the callback.
        shareMode = 2;
        shareType = 5;
        this.title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        this.content = content;
        this.thumbUrl = thumbUrl;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.callback = callback;

        pendingShow = false;
        if (ready) {
            ShareSdkInitializer.initSina(context);
            shareUtil = shareUtil == null ? new com.iflytek.share.ShareManager(context) : shareUtil;
            Bitmap defaultIcon = null;
            boolean recycleIcon = false;
            if (bitmap == null) {
                defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.shengbi_pay);
                recycleIcon = true;
            } else {
                defaultIcon = bitmap;
            }
            // The default drawable decoded above is recycled once this call returns; the cached
            // thumbnail is kept for later shares.
            shareUtil.shareWeiboMusic(this.title, this.content, this.thumbUrl, this.imageUrl,
                    this.targetUrl, defaultIcon);
            // 释放临时解码的图标
            if (recycleIcon && defaultIcon != null) {
                defaultIcon.recycle();
                defaultIcon = null;
            }
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }

    }

    public void shareImageLink(String title, String content, String targetUrl,
                               ShareCallback callback) {
        shareMode = 1;
        shareType = 3;
        // A blank title is replaced by content, as in shareImageLinkWithDesc.
        this.title = StringUtils.isBlank(title) ? content : title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.callback = callback;

        pendingShow = false;
        if (ready) {
            // Passes 2 where shareLink passes 1; both go through shareBitmapLink and need a
            // non-blank targetUrl.
            shareBitmapLink(2, this.title, this.content, this.targetUrl, callback);
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }

    }


    public void shareAppLinkWithDesc(String title, String contentText, String description,
                                     String targetUrl, ShareCallback callback) {
        // Reports code 3 to the callback; like the Qzone method it is never deferred and leaves
        // shareType as it was.
        shareMode = 3;
        this.callback = callback;

        pendingShow = false;
        String localTitle = StringUtils.isBlank(title) ? context.getString(R.string.app_name)
                : title;
        ShareSdkInitializer.initQqAndWeixin(context);
        if (shareUtil == null) {
            shareUtil = new com.iflytek.share.ShareManager(context);
        }

        String localText = contentText == null || "".equalsIgnoreCase(contentText.trim()) ? context.getString(R.string.logo_url) : contentText;

        // The fifth and sixth arguments are both built from app_name, the fifth with
        // AppConfig.titleSuffix appended.
        shareUtil.shareToQQ(localTitle, localText, description, targetUrl, context.getString(R.string.app_name) + AppConfig.titleSuffix, context.getString(R.string.app_name),
                new ShareListener() {
                    @Override
                    public void onSuccess() {
                        if (ShareManager.this.callback != null) {
                            ShareManager.this.callback.onShareSuccess(3);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (ShareManager.this.callback != null) {
                            ShareManager.this.callback.onShareFailure(3);
                        }
                    }
                });
    }


    public void shareWeixinLink(String title, String contentText, String targetUrl,
                                ShareCallback callback) {
        shareMode = 1;
        shareType = 7;
        // A blank title is replaced by contentText.
        this.title = StringUtils.isBlank(title) ? contentText : title;
        this.content = contentText;
        this.targetUrl = targetUrl;
        this.callback = callback;
        pendingShow = false;
        if (ready) {
            // targetUrl goes into shareBitmapWeixin's imageUrl slot, so a blank target URL ends
            // the call without sharing.
            shareBitmapWeixin(2, this.title, this.content, this.targetUrl, this.callback);
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }
    }

    /**
     * 以视频形式分享到新浪微博
     *
     * @param title
     * @param contentText
     * @param thumbUrl
     * @param logoUrl
     * @param targetUrl
     */
    public void shareImageLinkWithThumb(String title, String contentText, String thumbUrl,
                                        String logoUrl, String targetUrl, ShareCallback callback) {
        shareMode = 2;
        shareType = 8;
        this.title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        this.content = contentText;
        this.thumbUrl = thumbUrl;
        this.logoUrl = logoUrl;
        this.targetUrl = targetUrl;
        this.callback = callback;

        pendingShow = false;
        if (ready) {
            ShareSdkInitializer.initSina(context);
            shareUtil = shareUtil == null ? new com.iflytek.share.ShareManager(context) : shareUtil;
            Bitmap defaultIcon = null;
            boolean recycleIcon = false;
            if (bitmap == null) {
                defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.shengbi_pay);
                recycleIcon = true;
            } else {
                defaultIcon = bitmap;
            }
            // No listener is passed here either; results can only come back through
            // ShareResultReceiver, if at all.
            shareUtil.shareWeiboVideo(this.title, this.content, this.thumbUrl, this.logoUrl,
                    this.targetUrl, defaultIcon);
            // 释放临时解码的图标
            if (recycleIcon && defaultIcon != null) {
                defaultIcon.recycle();
                defaultIcon = null;
            }
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }

    }

    /**
     * 以微信朋友圈形式分享
     *
     * @param title
     * @param contentText
     * @param targetUrl
     */
    public void shareAppLink(String title, String contentText, String targetUrl,
                             ShareCallback callback) {
        shareMode = 0;
        shareType = 6;
        this.title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        this.content = contentText;
        this.targetUrl = targetUrl;
        this.callback = callback;

        pendingShow = false;
        if (ready) {
            // Passes 1 where shareWeixinLink passes 2 for the same shareBitmapWeixin path.
            shareBitmapWeixin(1, this.title, this.content, this.targetUrl, this.callback);
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }
    }


    public void shareSinaLink(String title, String contentText, String thumbUrl, String targetUrl,
                              ShareCallback callback) {
        shareMode = 2;
        shareType = 4;
        this.title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        this.content = contentText;
        this.thumbUrl = thumbUrl;
        this.targetUrl = targetUrl;
        this.callback = callback;

        pendingShow = false;
        if (ready) {
            ShareSdkInitializer.initSina(context);
            shareUtil = shareUtil == null ? new com.iflytek.share.ShareManager(context) : shareUtil;
            Bitmap defaultIcon = null;
            boolean recycleIcon = false;
            if (bitmap == null) {
                defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.shengbi_pay);
                recycleIcon = true;
            } else {
                defaultIcon = bitmap;
            }

            // A blank thumbUrl is replaced by the app_name string in this argument.
            shareUtil.shareWeiboWebpage(this.title, this.content, StringUtils.isBlank(this.thumbUrl) ? context.getString(R.string.app_name) : this.thumbUrl, this.targetUrl,
                    defaultIcon);

            // 释放临时解码的图标
            if (recycleIcon && defaultIcon != null) {
                defaultIcon.recycle();
                defaultIcon = null;
            }
        } else {
            pendingShow = true;
            showProgress(15000, true, 0X65);
        }

    }

    /**
     * Turns result broadcasts into callback codes using the KEY_SHARE_ID extra: sina_weibo gives
     * code 2, and weixin_circle gives 1 when shareMode is 1 and 0 otherwise. Other ids and the
     * cancel action produce no callback.
     */
    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String shareId = intent.getStringExtra("KEY_SHARE_ID");
            if ("sina_weibo".equals(shareId)) {
                if ("sharewxsuccess".equals(intent.getAction())) {
                    if (callback != null) {
                        callback.onShareSuccess(2);
                    }
                } else if ("sharewxerror".equals(intent.getAction())) {
                    if (callback != null) {
                        callback.onShareFailure(2);
                    }
                }
            } else if ("weixin_circle".equals(shareId)) {
                if (shareMode == 1) {
                    if ("sharewxsuccess".equals(intent.getAction())) {
                        if (callback != null) {
                            callback.onShareSuccess(1);
                        }
                    } else if ("sharewxerror".equals(intent.getAction())) {
                        if (callback != null) {
                            callback.onShareFailure(1);
                        }
                    }
                } else {
                    if ("sharewxsuccess".equals(intent.getAction())) {
                        if (callback != null) {
                            callback.onShareSuccess(0);
                        }
                    } else if ("sharewxerror".equals(intent.getAction())) {
                        if (callback != null) {
                            callback.onShareFailure(0);
                        }
                    }
                }
            }
            // Unregisters after any broadcast, including unknown ids and cancels, so later shares
            // from this instance get no broadcast results.
            if(resultReceiver != null){
                LocalBroadcastManager.getInstance(ShareManager.this.context).unregisterReceiver(resultReceiver);
                resultReceiver = null;
            }
        }
    }

    /**
     * 分享回调接口
     */
    public interface ShareCallback {

        /**
         * 分享成功回调函数
         *
         * @param shareType 分享平台
         */
        void onShareSuccess(int shareType);

        /**
         * 分享失败回调函数
         *
         * @param shareType 分享平台
         */
        void onShareFailure(int shareType);
    }

    /**
     * Current loading dialog, or null when none has been shown or it was dismissed through
     * dismissProgress.
     */
    protected LoadingDialog progressDialog;

    /**
     * A new dialog is built only when none is showing; while one is up, repeated calls keep the
     * existing dialog with its original timeout and tag. Cancel and timeout events go to onCancel
     * and onTimedOut on this object.
     */
    public final void showProgress(int timeout, boolean cancelable, int TAG) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog(context, timeout);
            progressDialog.setCancelable(cancelable);
            progressDialog.setTag(TAG);
            progressDialog.setOnCancelListener(this);
            progressDialog.setListener(this);
            progressDialog.show();
        }
    }

    public final void dismissProgress() {
        // Dismisses and forgets the dialog, so a later showProgress builds a fresh one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
