/*
 * Base share dialog that loads a sharing configuration for one content type and turns a grid tap
 * into a share call through the inherited ShareManager. The constructor seeds sharingConfig from
 * AppCache and always sends a background AppSharingConfigRequest. When config is available, the
 * shareToX methods share at once. Otherwise they send a new request with shareOnReady set, and
 * onResponse then replays the tapped item through performPendingShare. Subclasses supply three
 * abstract send methods and may override defaultContent and getShareTitle.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.DialogInterface;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.config.AppSharingConfigRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

public abstract class ShareActionDialog extends ShareGridDialog implements
        DialogInterface.OnCancelListener, HttpCallback {
    /**
     * Spinner shown only while a tap-triggered config request is pending; showProgress and
     * dismissProgress keep at most one instance alive.
     */
    protected LoadingDialog progressDialog;
    /**
     * Sharing entries for contentType; may be null until the cache or a response fills it, and
     * once it holds entries a later response does not replace it.
     */
    protected App_cfg_sharingResult sharingConfig;
    private AppSharingConfigRequest configRequest;
    /**
     * True when the running request was started by a tap, so its response should carry out the
     * share and report errors to the user.
     */
    private boolean shareOnReady;
    /**
     * Query appended to each entry's link_url, e.g. searchType 3 and contentId "abc" give
     * "?content_type=3&id=abc".
     */
    protected String shareQuery;
    /**
     * When not blank, used in place of the entry's text as the description in sendToWxCircle and
     * sendToQq.
     */
    private String customText;
    protected String contentId;
    protected int contentType;
    protected String shareTitle;

    public ShareActionDialog(Context context, String shareUrl,
            String shareTitle, String customText, String contentId,
            int contentType, int searchType) {
        super(context, shareUrl);
        this.shareTitle = shareTitle;
        this.customText = customText;
        this.contentId = contentId;
        this.contentType = contentType;
        // Must run after the fields are set, since the cache lookup and the query read contentType
        // and contentId.
        initConfig(searchType);
    }

    private void initConfig(int searchType) {
        sharingConfig = AppCache.getSharingConfig(contentType);
        shareQuery = "?content_type=" + searchType + "&id=" + contentId;
        requestConfig(false);
    }

    /**
     * Callers must ensure sharingConfig is non-null, since the loop dereferences it. With entries
     * for models 1 and 2, a lookup of 4 yields the model-1 entry through the fallback below.
     */
    private SharingContent findContent(int sharingModel) {
        for (SharingContent content : sharingConfig.sharingContents) {
            if (sharingModel == content.sharing_model) {
                return content;
            }
        }
        // 没有匹配的分享模式时使用第一项
        if (sharingConfig.size() > 0) {
            return sharingConfig.sharingContents.get(0);
        } else {
            return null;
        }
    }

    /**
     * Hook for subclasses; the default ignores the entry and returns the title given to the
     * constructor.
     */
    protected String getShareTitle(SharingContent content) {
        return shareTitle;
    }

    /**
     * Acts only for a tap-triggered request, re-entering the tapped share method after onResponse
     * has filled sharingConfig.
     */
    private void performPendingShare() {
        if (shareOnReady && selectedItem != null) {
            switch (selectedItem.id) {
            case 1:
                shareToSina();
                break;
            case 2:
                shareToWxFriend();
                break;
            case 3:
                shareToWxCircle();
                break;
            case 4:
                shareToQq();
                break;
            case 5:
                shareToQzone();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Cancels and forgets the outstanding request, so any response it still delivers fails the
     * identity check in onResponse.
     */
    private void cancelRequest() {
        if (configRequest != null) {
            configRequest.cancel();
            configRequest = null;
        }
    }

    /**
     * Replaces any outstanding request so only the newest response is handled; with true, a
     * cancelable spinner with timeout argument 0 is shown.
     */
    private void requestConfig(boolean trueOnReadyFalse) {
        cancelRequest();
        configRequest = new AppSharingConfigRequest(this, contentType);
        configRequest.send(getContext());
        shareOnReady = trueOnReadyFalse;
        if (trueOnReadyFalse) {
            showProgress(true, 0);
        }
    }

    /**
     * A config counts only when it exists and has at least one entry.
     */
    private boolean hasConfig() {
        return sharingConfig != null && sharingConfig.size() > 0;
    }

    @Override
    public void onShareSuccess(int sharingModel) {
        // hide() does not dismiss the dialog, so onDismiss does not run and shareHelper stays
        // available.
        hide();
        showToast(R.string.share_success);
    }

    @Override
    public void onShareFailure(int sharingModel) {
        showToast(R.string.share_failed);
    }

    @Override
    public void onResponse(HttpResponse2 resp, int code) {
        // Responses from cancelled or replaced requests are dropped because only the current
        // configRequest matches.
        if (resp.getHttpRequest() == configRequest) {
            dismissProgress();
            // Code 1 shows the network error toast and code 2 the timeout toast, but only for a
            // tap-triggered request; a background failure is silent and the held config is kept.
            if (code == 1) {
                if (shareOnReady) {
                    showToast(R.string.network_exception_retry_later);
                }
            } else if (code == 2) {
                if (shareOnReady) {
                    showToast(R.string.network_timeout);
                }
            } else {
                App_cfg_sharingResult result = (App_cfg_sharingResult) resp;
                if (result.requestSuccess() && result.size() > 0) {
                    // A config already loaded from the cache is kept; the fresh result is still
                    // saved to AppCache under the request's contentType for later lookups.
                    if (!hasConfig()) {
                        sharingConfig = result;
                    }
                    performPendingShare();
                    if (configRequest != null) {
                        AppCache.saveSharingConfig(result,
                                configRequest.contentType);
                    }
                } else {
                    // On a failed or empty result, a single defaultContent entry is used only when
                    // nothing is held yet, so a pending tap can still share.
                    if (!hasConfig()) {
                        sharingConfig = new App_cfg_sharingResult();
                        sharingConfig.add(defaultContent());
                    }
                    performPendingShare();
                }
            }
        }
    }

    /**
     * Empty entry; subclasses override to fill text and link_url.
     */
    protected SharingContent defaultContent() {
        return new SharingContent();
    }

    @Override
    public void shareToSina() {
        // Does nothing once onDismiss has released shareHelper.
        if (shareHelper != null) {
            if (hasConfig()) {
                // Uses the entry for sharing model 5 and hands it to sendToQzone; without config
                // it requests one and the tap is replayed on response.
                SharingContent content = findContent(5);
                if (content != null) {
                    sendToQzone(content);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    @Override
    public void shareToWxFriend() {
        if (shareHelper != null) {
            if (hasConfig()) {
                // Entry for model 1 goes to sendToSina.
                SharingContent content = findContent(1);
                if (content != null) {
                    sendToSina(content);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    abstract void sendToSina(SharingContent content);

    @Override
    public void shareToWxCircle() {
        if (shareHelper != null) {
            if (hasConfig()) {
                // Entry for model 2 goes to sendToWxFriend.
                SharingContent content = findContent(2);
                if (content != null) {
                    sendToWxFriend(content);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    abstract void sendToWxFriend(SharingContent content);

    @Override
    public void shareToQq() {
        if (shareHelper != null) {
            if (hasConfig()) {
                // Entry for model 3 goes to sendToWxCircle.
                SharingContent content = findContent(3);
                if (content != null) {
                    sendToWxCircle(content);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    public void sendToWxCircle(SharingContent content) {
        // customText wins over the entry's text when it is not blank; the link is the entry's
        // link_url plus shareQuery.
        String desc = StringUtils.isNotBlank(customText) ? customText
                : content.text;
        shareHelper.shareAppLinkWithDesc(getShareTitle(content), shareUrl,
                content.link_url + shareQuery, desc, this);
    }

    @Override
    public void shareToQzone() {
        if (shareHelper != null) {
            if (sharingConfig != null) {
                // Entry for model 4 goes to sendToQq.
                SharingContent content = findContent(4);
                if (content != null) {
                    sendToQq(content);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    public void sendToQq(SharingContent content) {
        String desc = StringUtils.isNotBlank(customText) ? customText
                : content.text;
        shareHelper.shareWeixinLinkWithDesc(getShareTitle(content), shareUrl,
                content.link_url + shareQuery, desc, this);
    }

    abstract void sendToQzone(SharingContent content);

    protected void showProgress(boolean cancelable, int timeout) {
        // Any earlier spinner is dismissed first; registering this dialog as cancel listener
        // routes a user cancel to onCancel.
        dismissProgress();
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setTimeout(timeout);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        int tag = ((LoadingDialog) dialog).getTag();
        // Only a tag of 0 cancels the config request; other tags are ignored.
        switch (tag) {
        case 0:
            cancelRequest();
            break;
        default:
            break;
        }
    }
}
