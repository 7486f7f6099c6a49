/*
 * Shows the recommend code screen through a RecommendCodeFragment; onLeftNavClick is overridden
 * with an empty body, so it adds no action here.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

//我的推荐码
public class RecommendCodeActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new RecommendCodeFragment(this);
    }

    @Override
    protected void onLeftNavClick() {

    }

}
