/*
 * Activity whose content comes from the ModifyPasswordPage built in createTitleBar; it returns
 * layout id 0 and does nothing on a left-nav click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class ModifyPasswordActivity extends BaseTitleActivity {
    @Override
    protected void onLeftNavClick() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new ModifyPasswordPage(this);
    }
}
