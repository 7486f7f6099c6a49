/*
 * Receives results from the WeChat SDK after a login or share request and passes them on to the
 * app as local broadcasts. onCreate builds the SDK handle with the app's WeChat id and hands it
 * the starting intent. The SDK then calls onResp. A successful login becomes a "wx_authorize"
 * broadcast carrying the code. A share result becomes a success, cancel or error broadcast. The
 * activity then closes itself.
 */
package com.iflytek.uvoice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.share.AppConfig;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this newer request when the
        // activity is reused.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//授权
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast is valid because the type check above limits this branch to auth
                // responses.
                SendAuth.Resp response = (SendAuth.Resp) resp;
                Intent intent = new Intent();
                intent.setAction("wx_authorize");
                intent.setPackage(getPackageName());
                intent.putExtra("wx_code", response.code);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//分享
            Intent intent = new Intent();
            // Error codes other than the three listed leave the intent without an action.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    intent.setAction("sharewxsuccess");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    intent.setAction("sharewxcancel");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    intent.setAction("sharewxerror");
                    break;
                default:
                    break;
            }
            intent.putExtra("KEY_SHARE_ID", "weixin_circle");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs for every response type, including failed logins, so the activity never stays open
        // after the SDK reports back.
        finish();
    }
}
