/*
 * Settings screen that hands its title bar to an AboutPage bound to this activity, and ignores
 * left navigation clicks.
 */
package com.iflytek.uvoice.user.settings;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class AboutActivity extends BaseTitleActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onLeftNavClick() {

    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new AboutPage(this);
    }
}
