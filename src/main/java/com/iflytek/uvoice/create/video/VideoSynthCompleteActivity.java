/*
 * Shows the finished result of a video synthesis. createTitleBar paints the title bar and divider
 * black, then reads the program tag, template, price list result, generated video path, and upload
 * key and vid from the Intent. It builds a VideoCompleteView only when a template and a generated
 * path passing isNotBlank are both present, and otherwise returns null. Configuration changes
 * reach the view only when the inherited titleBar holds a VideoCompleteView.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.content.res.Configuration;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;

public class VideoSynthCompleteActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {

        // Both are colored before the Intent is examined, so the black title area appears even
        // when no page is built.
        getTitleLayout().setBackgroundColor(getResources().getColor(R.color.black));
        divider.setBackgroundColor(getResources().getColor(R.color.black));
        AnimationPageBase titleBar = null;
        Intent intent = getIntent();
        if (intent != null) {
            Tag progTag = (Tag) intent.getSerializableExtra("name_videoprog"); // 视频类型
            VideoTemplate videoTemplate = (VideoTemplate) intent.getSerializableExtra("name_videotemplate"); // 视频模版
            // The price result is passed on without a check and may be null.
            Video_price_listResult video_price_listResult = (Video_price_listResult) intent
                    .getSerializableExtra("name_video_price_result");

            String mGenVideoPath = intent.getStringExtra("name_genvideo_path");
            // The upload key and vid come from the extras "name_upload_video_path" and
            // "name_upload_video_url"; both may be null and are not checked.
            String uploadVideoKey = intent.getStringExtra("name_upload_video_path");
            String uploadVideoVid = intent.getStringExtra("name_upload_video_url");
            if (videoTemplate != null) {
                // Only the template and generated path gate creation; progTag and the price result
                // can still be null inside the view.
                if (StringUtils.isNotBlank(mGenVideoPath)) {
                    titleBar = new VideoCompleteView(this, progTag, videoTemplate, mGenVideoPath, video_price_listResult,
                            uploadVideoKey, uploadVideoVid);
                }
            }
        }

        return titleBar;
    }

    @Override
    protected void onLeftNavClick() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null titleBar fails instanceof, so nothing is forwarded when no view was built.
        if (titleBar instanceof VideoCompleteView) {
            ((VideoCompleteView) titleBar).onConfigurationChanged(newConfig);
        }
    }

}
