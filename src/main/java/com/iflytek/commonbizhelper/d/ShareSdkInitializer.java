/*
 * Reads app credentials from string resources and registers them for sharing. initSina gives the
 * Sina key, secret and redirect URL to AppConfig, then passes the key to m.a(...).a().
 * initQqAndWeixin stores the QQ and WeChat ids in AppConfig and registers the WeChat id through an
 * IWXAPI.
 */
package com.iflytek.commonbizhelper.d;

import android.content.Context;

import com.iflytek.commonbizhelper.R;
import com.iflytek.share.AppConfig;
import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 初始化各个社交分享SDK
 */
public class ShareSdkInitializer {

    public static final void initSina(Context context) {
        AppConfig.setSinaConfig(context.getString(R.string.share_SINA_APP_KEY),
                context.getString(R.string.share_SINA_APP_SECRET), context.getString(R.string.share_SINA_REDIRECT_URL));

        // 注册到新浪
        m.a(context, context.getString(R.string.share_SINA_APP_KEY)).a();
    }


    /**
     * 注册QQ、微信
     *
     * @param context
     */
    public static void initQqAndWeixin(Context context) {
        // 注册到QQ
        AppConfig.setQqAppId(context.getString(R.string.share_QQ_APP_ID));
        // 注册到微信
        AppConfig.setWeixinAppId(context.getString(R.string.share_WEIXIN_APP_ID), null);
        String appId = context.getString(R.string.share_WEIXIN_APP_ID);
        // The false argument turns off app signature checking for this API instance.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId, false);
        wxapi.registerApp(appId);
    }

}
