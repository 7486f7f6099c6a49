/*
 * Activity that hands the base class an AccountEditPage built around this activity, returned as
 * the title bar page from createTitleBar.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class UserAccountEditActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new AccountEditPage(this);
    }

    @Override
    protected void onLeftNavClick() {

    }
}
