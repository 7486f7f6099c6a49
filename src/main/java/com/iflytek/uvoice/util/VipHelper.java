/*
 * Opens the VIP center screen and answers VIP checks for works, speakers and user results; each
 * check returns false for a null argument.
 */
package com.iflytek.uvoice.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.user.VipCenterActivity;

/**
 * VIP相关
 *
 */
public abstract class VipHelper {

    /**
     * 打开VIP中心
     *
     * @param context Context
     */
    public static void openVipCenter(Context context) {
        Intent intent = new Intent(context, VipCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 是否是VIP Works
     *
     * @param works BaseWorks
     * @return boolean
     */
    public static boolean isWorksVip(BaseWorks works) {
        // Only a flag of exactly 1 counts as VIP; 0 or any other value does not.
        return works != null && works.getSpeakerVip() == 1;
    }

    /**
     * 是否是VIP发音人
     *
     * @param speaker Speaker
     * @return boolean
     */
    public static boolean isSpeakerVip(Speaker speaker) {
        return speaker != null && speaker.is_vip == 1;
    }

    public static boolean isVipUser(UserVipInfoRequestResult rst) {
        // True only when the result has a vipUser with a non-empty uid; a null result, null
        // vipUser or empty uid gives false.
        return rst != null && rst.vipUser != null && !TextUtils.isEmpty(rst.vipUser.getUid());
    }
}
