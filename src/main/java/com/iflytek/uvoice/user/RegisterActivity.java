/*
 * Opens the registration screen as a RegisterPage, passing it the fromtype intent extra, which is
 * read as 0 when the caller sets none.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class RegisterActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        int fromType = getIntent().getIntExtra("fromtype", 0);
        return new RegisterPage(this, fromType);
    }

    @Override
    protected void onLeftNavClick() {

    }
}
