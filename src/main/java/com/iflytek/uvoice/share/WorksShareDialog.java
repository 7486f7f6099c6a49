/*
 * Share dialog for a BaseWorks item, with the same config flow as ShareActionDialog but with each
 * target's content built inline. The constructor picks content type 1 or 2 from the works type,
 * seeds shareConfig from AppCache and sends a background request. When config is available, the
 * shareToX methods share at once. Otherwise they request again with shareOnReady set, and
 * onResponse replays the tapped item. Titles come from the entry's title or the works name, and a
 * failed request falls back to one default entry.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.DialogInterface;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.config.AppSharingConfigRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

public class WorksShareDialog extends ShareGridDialog implements
        DialogInterface.OnCancelListener, HttpCallback {
    protected LoadingDialog progressDialog;
    /**
     * Entries for the works' content type; a later response only fills it when it holds no
     * entries.
     */
    private App_cfg_sharingResult shareConfig;
    private AppSharingConfigRequest configRequest;
    private BaseWorks works;
    /**
     * Marks a tap-triggered request whose response should perform the share and report errors.
     */
    private boolean shareOnReady;
    /**
     * e.g. type 1 and works id 42 give "?content_type=1&id=42"; any other type uses
     * content_type=2.
     */
    private String shareQuery;

    public WorksShareDialog(Context context, BaseWorks works) {
        // works must be non-null, since its image URL is read before the field is set.
        super(context, works.getImgUrl());
        this.works = works;
        loadConfig();
    }

    /**
     * A non-blank entry title wins; a blank or empty one falls back to the works name.
     */
    private String getShareTitle(SharingContent content) {
        return StringUtils.isNotBlank(content.title) ? content.title : works
                .getWorksName();
    }

    private void loadConfig() {
        // Only type 1 maps to content type 1; every other type uses 2, matching requestConfig.
        if (works.getType() == 1) {
            shareConfig = AppCache.getSharingConfig(1);
            shareQuery = "?content_type=1&id=" + works.getWorksId();
        } else {
            shareConfig = AppCache.getSharingConfig(2);
            shareQuery = "?content_type=2&id=" + works.getWorksId();
        }
        requestConfig(false);
    }

    /**
     * Requires a non-null shareConfig; with entries for models 1 and 3, looking up 5 returns the
     * model-1 entry.
     */
    private SharingContent findContent(int sharingModel) {
        for (SharingContent content : shareConfig.sharingContents) {
            if (sharingModel == content.sharing_model) {
                return content;
            }
        }
        // 没有匹配的分享模式时使用第一项
        if (shareConfig.size() > 0) {
            return shareConfig.sharingContents.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs only for a tap-triggered response, re-entering the tapped share method after
     * shareConfig has been filled.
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
     * Cancels and forgets the outstanding request so a late response fails the identity check.
     */
    private void cancelRequest() {
        if (configRequest != null) {
            configRequest.cancel();
            configRequest = null;
        }
    }

    /**
     * Recomputes the content type from works on each call and cancels any outstanding request, so
     * only the newest response passes onResponse. A tap-triggered request also shows a cancelable
     * spinner.
     */
    private void requestConfig(boolean trueOnReadyFalse) {
        int searchType = works.getType() == 1 ? 1 : 2;
        cancelRequest();
        configRequest = new AppSharingConfigRequest(this, searchType);
        configRequest.send(getContext());
        shareOnReady = trueOnReadyFalse;
        if (trueOnReadyFalse) {
            showProgress(true, 0);
        }
    }

    /**
     * Null and empty configs both count as absent.
     */
    private boolean hasConfig() {
        return shareConfig != null && shareConfig.size() > 0;
    }

    @Override
    public void onShareSuccess(int sharingModel) {
        // hide() leaves the dialog undismissed, so shareHelper is not released.
        hide();
        showToast(R.string.share_success);
    }

    @Override
    public void onShareFailure(int sharingModel) {
        showToast(R.string.share_failed);
    }

    @Override
    public void onResponse(HttpResponse2 resp, int code) {
        // Responses of cancelled or replaced requests are dropped.
        if (resp.getHttpRequest() == configRequest) {
            dismissProgress();
            // Network error (1) and timeout (2) toast only for a tap-triggered request; otherwise
            // failures are silent.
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
                    // A config already in use is kept; the new result is still written to AppCache
                    // under the request's content type.
                    if (!hasConfig()) {
                        shareConfig = result;
                    }
                    performPendingShare();
                    if (configRequest != null) {
                        AppCache.saveSharingConfig(result,
                                configRequest.contentType);
                    }
                } else {
                    if (!hasConfig()) {
                        // Builds one default entry from string resources, with the app name
                        // filling the text's placeholder, so a pending share can proceed.
                        SharingContent content = new SharingContent();
                        content.text = String.format(getContext().getString(
                                R.string.share_default_text),
                                getContext().getString(R.string.app_name));
                        content.link_url = getContext().getString(
                                R.string.share_default_linkurl);

                        shareConfig = new App_cfg_sharingResult();
                        shareConfig.add(content);
                    }
                    performPendingShare();
                }
            }
        }
    }

    @Override
    public void shareToSina() {
        // Each share method returns silently once shareHelper has been released on dismiss.
        if (shareHelper != null) {
            if (hasConfig()) {
                // The model-5 entry goes to shareSinaLink with an empty second argument, the entry
                // text and the link plus shareQuery.
                SharingContent content = findContent(5);
                if (content != null) {
                    shareHelper.shareSinaLink(getShareTitle(content), "",
                            content.text, content.link_url + shareQuery,
                            WorksShareDialog.this);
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
                // The model-1 entry is shared together with the works' audio URL.
                SharingContent content = findContent(1);
                if (content != null) {
                    shareHelper.shareLinkWithImage(getShareTitle(content), "",
                            works.getAudioUrl(),
                            content.link_url + shareQuery,
                            WorksShareDialog.this);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    @Override
    public void shareToWxCircle() {
        if (shareHelper != null) {
            if (hasConfig()) {
                // The model-2 entry, again with the audio URL.
                SharingContent content = findContent(2);
                if (content != null) {
                    shareHelper.shareImageLinkWithDesc(
                            getShareTitle(content), "", works.getAudioUrl(),
                            content.link_url + shareQuery,
                            WorksShareDialog.this);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    @Override
    public void shareToQq() {
        if (shareHelper != null) {
            if (hasConfig()) {
                // The model-3 entry, with the works image URL and the entry text as description.
                SharingContent content = findContent(3);
                if (content != null) {
                    shareHelper.shareAppLinkWithDesc(
                            getShareTitle(content), works.getImgUrl(),
                            content.link_url + shareQuery, content.text,
                            WorksShareDialog.this);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    @Override
    public void shareToQzone() {
        if (shareHelper != null) {
            if (shareConfig != null) {
                // The model-4 entry, with the works image URL and the entry text.
                SharingContent content = findContent(4);
                if (content != null) {
                    shareHelper.shareWeixinLinkWithDesc(
                            getShareTitle(content), works.getImgUrl(),
                            content.link_url + shareQuery, content.text,
                            WorksShareDialog.this);
                }
            } else {
                requestConfig(true);
            }
        }
    }

    protected void showProgress(boolean cancelable, int timeout) {
        // Replaces any existing spinner; cancelling it reaches onCancel on this dialog.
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
        // Only tag 0 cancels the config request.
        switch (tag) {
        case 0:
            cancelRequest();
            break;
        default:
            break;
        }
    }
}
