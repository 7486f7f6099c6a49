/*
 * Payment screen for an order: it reads the generated order and the synthesis settings from the
 * launching intent and hands them to a PayOrderPage, which serves as the title bar page and gets
 * first say on back presses. The right label reads feedback, while a left-nav click opens the
 * contact web page and then reports a feedback event to that page.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Intent;
import android.os.Bundle;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;

/**
 * 订单支付页面
 * 
 */
public class PayOrderActivity extends BaseTitleActivity
{
    public Tag tag;
    /**
     * Launch source from the "fromtype" extra, 0 when the extra is absent.
     */
    public int fromType;
    public String sampleId;
    public String preLogin;
    public String sampleName;
    public String draftId;
    private PayOrderPage payOrderPresenter;
    
    @Override
    protected int getLayoutId()
    {
        return 2;
    }
    
    @Override
    protected AnimationPageBase createTitleBar()
    {
        PayOrderPage page = null;
        Pay_order_genResult payResult = (Pay_order_genResult)getIntent()
                .getSerializableExtra("payorder");
        // Only an order result carrying a payOrder builds the page; otherwise these fields stay
        // unset and null is returned as the title bar.
        if (payResult != null && payResult.payOrder != null)
        {
            draftId = getIntent().getStringExtra("key_draft_id");
            String workid = getIntent().getStringExtra("workid");
            sampleId = getIntent().getStringExtra("sampleid");
            sampleName = getIntent().getStringExtra("samplename");
            tag = (Tag)getIntent().getSerializableExtra("tag");
            preLogin = getIntent().getStringExtra("pre_login");
            fromType = getIntent().getIntExtra("fromtype", 0);
            Label label = (Label)getIntent()
                    .getSerializableExtra("speakerlabel");
            SynthInfo synthInfo = (SynthInfo)getIntent().getSerializableExtra(
                    "synthinfo");
            Speaker_price_listResult priceResult = (Speaker_price_listResult)getIntent()
                    .getSerializableExtra("price");
            AdvancedParams params = (AdvancedParams)getIntent()
                    .getSerializableExtra("advanced_setup_params");
            BgMusic bgMusic = (BgMusic)getIntent().getSerializableExtra(
                    "bgmusic");
            // The same instance is kept as the presenter so back presses and feedback clicks reach
            // it.
            page = payOrderPresenter = new PayOrderPage(this, payResult,
                    workid, label, priceResult, synthInfo, params, bgMusic,
                    draftId);
        }
        return page;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText("反馈");
    }
    
    @Override
    protected void onLeftNavClick()
    {
        String contact_url = getString(R.string.contactsus_url);
        AppBaseConfigResult configResult = AppCache.getAppBaseConfig();
        // The server config's contact_url overrides the bundled resource URL only when present and
        // non-blank.
        if (configResult != null && StringUtils.isNotBlank(configResult.contact_url))
        {
            contact_url = configResult.contact_url;
        }
        Intent intent = new Intent(this, CommonH5Activity.class);
        // The URL goes through H5UrlBuilder with this activity as context before the web page
        // receives it.
        intent.putExtra("link_url", H5UrlBuilder.buildUrl(contact_url, this));
        intent.putExtra("title", getString(R.string.settings_contactsus));
        intent.putExtra("right_action", 3);
        intent.putExtra("righttv_text", "留言");
        startActivityWithAnim(intent);

        if (payOrderPresenter != null)
        {
            // The feedback report runs after the web page is launched, and only when a page was
            // built.
            payOrderPresenter.reportFeedback();
        }
    }
    
    @Override
    public void onBackClick()
    {
        // The page handles the back press first; only when handleBack returns false does the
        // default back run.
        if (!payOrderPresenter.handleBack())
        {
            super.onBackClick();
        }
    }
}
