/*
 * Shows friend invitation details and records through a RecommendRewardView; onLeftNavClick is
 * overridden with an empty body, so it adds no action.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

//好友邀请详情和记录界面
public class RecommendRewardActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new RecommendRewardView(this);
    }

    @Override
    protected void onLeftNavClick() {

    }

}
