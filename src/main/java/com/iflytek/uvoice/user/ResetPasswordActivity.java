/*
 * Shows the password reset screen through a ResetPasswordPage built with this activity;
 * onLeftNavClick has an empty body, adding no action.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

//重置密码界面
public class ResetPasswordActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new ResetPasswordPage(this);
    }

    @Override
    protected void onLeftNavClick() {

    }

}
