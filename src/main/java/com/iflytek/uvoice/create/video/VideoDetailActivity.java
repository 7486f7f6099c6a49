/*
 * Chooses the detail page for a video template from the launching Intent. createTitleBar reads the
 * serialized template and program tag, then builds a local-material page when template_type is "1"
 * or a template page when it is "0". Both pages get the content container and the "needrequest"
 * flag, which defaults to true. Any other type, or a missing template, yields null. Configuration
 * changes go to whichever page type the inherited titleBar field holds.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.res.VideoPlayPage;

public class VideoDetailActivity extends BaseTitleActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        // The extras are read under the keys "video_template" and "video_prog"; either may be
        // absent, and a missing tag is passed on as null.
        VideoTemplate videoTemplate = (VideoTemplate) getIntent().getSerializableExtra("video_template");
        Tag progTag = (Tag)getIntent().getSerializableExtra("video_prog");
        // Stays null unless the template exists and its type matches one of the two branches.
        VideoPlayPage titleBar = null;
        if (videoTemplate != null) {
            // Comparing with "1".equals(...) avoids a NullPointerException when template_type is
            // null, which then falls through to neither page.
            if ("1".equals(videoTemplate.template_type)) {  // 展示素材
                titleBar = new LocalVideoDetailFragment(this,progTag, videoTemplate, getContentContainer(), getIntent().getBooleanExtra("needrequest", true));
            } else if("0".equals(videoTemplate.template_type)) {
                titleBar = new VideoTemplateDetail(this,progTag, videoTemplate, getContentContainer(), getIntent().getBooleanExtra("needrequest", true));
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
        // instanceof is false for null, so nothing is forwarded when no page exists; each page
        // type is cast to reach its own handler.
        if(titleBar instanceof VideoTemplateDetail) {
            ((VideoTemplateDetail)titleBar).onConfigurationChanged(newConfig);
        }else if (titleBar instanceof LocalVideoDetailFragment) {
            ((LocalVideoDetailFragment)titleBar).onConfigurationChanged(newConfig);
        }
    }
}
