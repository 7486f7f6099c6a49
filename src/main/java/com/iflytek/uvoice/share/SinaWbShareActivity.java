/*
 * Activity that passes its launching intent, and any later one from onNewIntent, to weiboApi.a
 * with itself as callback. The callback turns the response into a local broadcast and then
 * finishes the activity.
 */
package com.iflytek.uvoice.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.share.AppConfig;
import com.sina.weibo.sdk.api.a.c_2;
import com.sina.weibo.sdk.api.a.e_2;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;

public class SinaWbShareActivity extends Activity implements
        e_2.a_2 {
    
    private f weiboApi = null;
    
    @Override
    public void a(c_2 response) {
        
        Intent intent = new Intent();
        
        // Value 2 maps to the error action, 1 to cancel and 0 to success; any other value leaves
        // the intent without an action, yet it is still broadcast.
        switch (response.b) {
            case 2:
                intent.setAction("sharewxerror");
                break;
            case 1:
                intent.setAction("sharewxcancel");
                break;
            case 0:
                intent.setAction("sharewxsuccess");
                break;
            default:
                break;
        }
        
        // Every broadcast from here carries this share id alongside the action.
        intent.putExtra("KEY_SHARE_ID",
                "sina_weibo");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        
        // Finishes after every callback, whatever the result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        weiboApi = m.a(this, AppConfig.WEIBO_APP_KEY);
        weiboApi.a();
        
        // 接收微博客户端返回的数据
        weiboApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // 从微博返回到当前应用时，接收微博客户端返回的数据
        weiboApi.a(intent, this);
    }

}
