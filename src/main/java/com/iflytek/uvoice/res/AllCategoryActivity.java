/*
 * Activity whose title bar is an AllCategoryPage built on itself; it returns 0 as its layout id
 * and does nothing on left-navigation click.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class AllCategoryActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new AllCategoryPage(this);
    }

    @Override
    protected void onLeftNavClick() {

    }
}
