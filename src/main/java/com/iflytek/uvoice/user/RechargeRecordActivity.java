/*
 * Hosts the recharge record list as a RechargeRecordPage, given this activity twice plus the
 * UVoiceApplication singleton; onLeftNavClick's body is empty, so it adds no action.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.UVoiceApplication;

//充值记录界面
public class RechargeRecordActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new RechargeRecordPage(this, UVoiceApplication.getInstance(), this);
    }

    @Override
    protected void onLeftNavClick() {

    }

}
