/*
 * Video dubbing screen whose title area is a VideoDubPage; it supplies layout id 0, and the left
 * navigation click does nothing.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * @ClassName: VideoTemplateActivity
 * @Description: 视频配音页
 * 
 */
public class VideoTemplateActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new VideoDubPage(this);
    }

    @Override
    protected void onLeftNavClick() {

    }

}
