/*
 * Shows the recommend-friends page as a RecommendFdsView and labels the title's right slot with
 * the reward rules text. Its onLeftNavClick handler opens a RuleDialog loaded from the
 * reward_rule_url string resource.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.RuleDialog;

//推荐好友界面
public class RecommendFdsActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new RecommendFdsView(this);
    }

    @Override
    protected void onLeftNavClick() {
        new RuleDialog(this, this, getString(R.string.reward_rule_url)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.rightNavLabel.setText("奖励规则");

        // The cast requires titleContent's parent to be a RelativeLayout; other layout params
        // would throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.titleContent.getLayoutParams();
        // Equal 75dp margins on both sides, converted to pixels for this screen's density, narrow
        // the title content symmetrically.
        lp.rightMargin = DensityUtils.dip2px(75.0F, this);
        lp.leftMargin = DensityUtils.dip2px(75.0F, this);
        this.titleContent.setLayoutParams(lp);
    }
}
