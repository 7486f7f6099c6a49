// Stand-in for the WeChat pay SDK helper: reports WeChat as not installed, so nothing is paid. Only a test may make
// it "launch" a payment, through the package-private setResultForTest; it then broadcasts that result locally.
package com.iflytek.wxpay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class WeixinPayHelper {

    /** 支付结果的本地广播，由调用方按业务设置 */
    public static String ACTION_PAY_SUCCESS = "wxpay0";
    public static String ACTION_PAY_ERROR = "wxpay-1";
    public static String ACTION_PAY_CANCEL = "wxpay-2";

    private static Integer resultForTest = null;

    /**
     * 仅供测试：0 成功，-1 失败，-2 取消；null 恢复为未安装
     */
    static void setResultForTest(Integer errCode) {
        resultForTest = errCode;
    }

    /**
     * 调起微信支付
     *
     * @return 0 微信未安装，1 已调起
     */
    public int pay(Context context, String appId, String partnerId, String prepayId, String nonce,
                   String timestamp, String packageStr, String sign) {
        Integer result = resultForTest;
        if (result == null) {
            return 0;
        }
        String action = result == 0 ? ACTION_PAY_SUCCESS : (result == -2 ? ACTION_PAY_CANCEL : ACTION_PAY_ERROR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        return 1;
    }
}
