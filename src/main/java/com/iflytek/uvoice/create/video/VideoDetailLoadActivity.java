/*
 * Reads a video template id from the launching link, fetches that template's detail and forwards
 * it to VideoDetailActivity. createTitleBar parses the id and, when it is non-blank, starts the
 * request and shows a loading dialog. onResponse accepts only the response to the current request
 * and passes it to handleDetailResult. That method either caches the result and opens the detail
 * page, or shows a message and finishes. A blank id sends no request and returns a null title bar.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.res.LoadingPage;

public class VideoDetailLoadActivity extends BaseTitleActivity implements HttpCallback {
    private String videoId;

    private VideoTemplateDetailRequest detailRequest;

    private void handleDetailResult(HttpResponse2 result, int action) {
        dismissLoading();
        // Action 1 is a network failure and action 2 a timeout; in both cases there is no usable
        // result, so the page gives up and closes.
        if (action == 1) {
            showToastRes(R.string.network_exception_retry_later);
            finish();
        } else if (action == 2) {
            showToastRes(R.string.network_timeout);
            finish();
        } else {
            Video_template_detailResult detailResult = (Video_template_detailResult) result;
            if (detailResult.requestSuccess()) {
                if(detailResult.template != null) {
                    // The detail is cached under videoId, and the template is passed on with
                    // needrequest set to false.
                    AppCache.saveVideoDetail(detailResult, videoId);
                    // 进入视频详情页面
                    Intent intent = new Intent(this,VideoDetailActivity.class);
                    intent.putExtra("video_template",detailResult.template);
                    intent.putExtra("needrequest", false);
                    startActivityWithAnim(intent);
                    finish();
                }
            } else {
                showToast(detailResult.getMessage());
                finish();
            }
        }
    }

    private void requestDetail(String id) {
        // Cancelling first keeps at most one request outstanding, and onResponse drops replies to
        // any earlier one.
        cancelRequest();
        detailRequest = new VideoTemplateDetailRequest(this, id);
        detailRequest.send(this);
        showLoading(-1, true, 1);
    }

    private void cancelRequest() {
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    @Override
    public void onResponse(HttpResponse2 result, int action) {
        // The reference check discards late responses from a request that was cancelled or
        // replaced.
        if (result != null && result.getHttpRequest() == detailRequest) {
            handleDetailResult(result, action);
        }
    }

    @Override
    protected void onDialogCancelled(int action) {
        // Action 1 matches the code passed to showLoading in requestDetail, so cancelling that
        // dialog drops the pending request.
        if (action == 1) {
            cancelRequest();
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        Intent intent = getIntent();
        Uri d = intent.getData();
        if (d != null) {
            videoId = d.getQueryParameter("id");
            if(videoId == null) {
                // re-parse the whole link as a query string to read the id
                String scheme = d.getScheme()+"://";
                Uri u = Uri.parse(scheme+"query?"+d.toString().substring(scheme.length()));
                videoId = u.getQueryParameter("id");
            }
        }
        Log.e("DetailLoader", "id:" + videoId);
        LoadingPage titleBar = null;
        // A blank id skips the request and returns a null title bar.
        if (StringUtils.isNotBlank(videoId)) {
            requestDetail(videoId);
            titleBar = new LoadingPage(this);
        }

        return titleBar;
    }

    @Override
    protected void onLeftNavClick() {

    }
}
