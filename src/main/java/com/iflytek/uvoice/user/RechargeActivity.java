/*
 * Shows the recharge page, whose body is a RechargeFragment built from the launching intent, and
 * sets the title's right label to the recharge-record text. Its onLeftNavClick handler opens
 * RechargeRecordActivity for a logged-in user; otherwise it starts LoginActivity for a result, and
 * only a RESULT_OK reply from that login then leads on to the records.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.b.UserManager;

//充值界面
public class RechargeActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        // A missing forconsumption extra is read as false.
        return new RechargeFragment(this, getIntent().getBooleanExtra("forconsumption", false));
    }

    @Override
    protected void onLeftNavClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            // 跳转到充值记录页面
            this.openRechargeRecord();
        } else {
            // 跳转到用户登录页面
            this.launchForResult(new Intent(this, LoginActivity.class), 4, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.rightNavLabel.setText(R.string.recharge_record);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 must match the one passed to launchForResult in onLeftNavClick; any other
        // result code leaves the user on this page.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                this.openRechargeRecord();
            }
        }
    }

    // 打开充值记录
    private void openRechargeRecord() {
        Intent intent = new Intent(this, RechargeRecordActivity.class);
        this.startActivityWithAnim(intent);
    }
}
