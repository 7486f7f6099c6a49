/*
 * Opens the detail page for a user's video work taken from the Intent extra "vodeo_works_detail".
 * When the extra is present, it builds a VideoWorkDetailPage, keeps it in shareHelper, returns it
 * as the page and sets the right navigation label to the share text. A left navigation click sets
 * action type 3 on that page and logs an event. Configuration changes are forwarded to the page.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.content.res.Configuration;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.helper.SunflowerHelper;

public class VideoWorksDetailActivity extends BaseTitleActivity {
    /**
     * Holds the same object returned from createTitleBar, so other callbacks can reach the page
     * directly without casting.
     */
    private VideoWorkDetailPage shareHelper;

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        Intent intent = getIntent();
        VideoWorks works = (VideoWorks) intent.getSerializableExtra("vodeo_works_detail");
        AnimationPageBase titleBar = null;
        if (works != null) {
            shareHelper = new VideoWorkDetailPage(this, works);
            titleBar = shareHelper;
            // The label is set only when a page exists, so the share text never appears without a
            // work to share.
            rightNavLabel.setText(getString(R.string.work_menu_share));
        }

        return titleBar;
    }

    @Override
    protected void onLeftNavClick() {
        // With no works extra, no page exists, so the click does nothing.
        if(null != shareHelper){
            shareHelper.setActionType(3);
            SunflowerHelper.onEvent(this, "0811005_01");
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        shareHelper.onConfigurationChanged(newConfig);
    }
}
