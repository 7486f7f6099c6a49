/*
 * Settings screen whose title bar is a FeedbackPage kept in a field, so that a left navigation
 * click submits that same page.
 */
package com.iflytek.uvoice.user.settings;

import android.os.Bundle;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class FeedbackActivity extends BaseTitleActivity {

    private FeedbackPage feedbackPage;

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        feedbackPage = new FeedbackPage(this);
        return feedbackPage;
    }

    @Override
    protected void onLeftNavClick() {
        // Depends on createTitleBar having already run, since that call is what assigns
        // feedbackPage.
        feedbackPage.submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText("发送");
    }
}
