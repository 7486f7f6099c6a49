/*
 * Web page activity whose title, URL and right-button behaviour come from intent extras. The
 * rightAction extra selects both the layout id and what the nav click does: action 2 opens the
 * contact page as a new instance of this activity with action 3, and action 3 opens the feedback
 * screen for a result. A successful feedback result posts a delayed message that shows a toast.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.util.H5UrlBuilder;

public class CommonH5Activity extends BaseTitleActivity {
    private String title, linkUrl, rightText;
    /**
     * Defaults to 0 when the extra is absent; 1, 2 and 3 are the values that getLayoutId and
     * onLeftNavClick handle.
     */
    private int rightAction;//右侧按钮使用哪套逻辑

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            linkUrl = intent.getStringExtra("link_url");
            rightText = intent.getStringExtra("righttv_text");
            rightAction = intent.getIntExtra("right_action", 0);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Sent by onActivityResult 200 ms after a successful feedback result.
            case 10:
                showToast("反馈成功");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        if ((rightAction == 2 || rightAction == 1) || rightAction == 3)
            return 2;
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        titleBar = new H5Page(this, title, linkUrl);
        return titleBar;
    }

    @Override
    protected void onLeftNavClick() {
        if (rightAction == 2) {
            AppBaseConfigResult config = AppCache.getAppBaseConfig();
            String defaultUrl = getString(R.string.contactsus_url);
            // A configured contact_url replaces the bundled resource URL only when it is not
            // blank.
            if (config != null && StringUtils.isNotBlank(config.contact_url)) {
                defaultUrl = config.contact_url;
            }
            Intent intent = new Intent(this, CommonH5Activity.class);
            defaultUrl = H5UrlBuilder.buildUrl(defaultUrl, this);
            intent.putExtra("link_url", defaultUrl);
            intent.putExtra("title", getString(R.string.settings_contactsus));
            // The opened page gets action 3, so its own nav click leads to the feedback screen.
            intent.putExtra("right_action", 3);
            intent.putExtra("righttv_text", "留言");
            startActivityWithAnim(intent);
        } else if (rightAction == 1) {

        } else if (rightAction == 3) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            // Request code 1 is the one onActivityResult checks before showing the toast.
            launchForResult(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessageDelayed(10, 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so any override the base class calls during
        // creation sees them instead of defaults.
        readIntent();
        super.onCreate(savedInstanceState);
        // rightText is null when the extra is missing or the intent was null.
        rightNavLabel.setText(rightText);
    }
}
