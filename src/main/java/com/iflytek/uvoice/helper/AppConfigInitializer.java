/*
 * Fills the static fields of AppConstants at startup: fixed values for the API base address,
 * secret and channel, the app id read from a string resource, and maxRetry taken from the cached
 * base config.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.util.SharedPrefsUtil;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

public class AppConfigInitializer
{
    public static void initConfig(final Context context)
    {
        Boolean bef = (Boolean)SharedPrefsUtil.get(context, "CHANGENET", false);
        AppConstants.apiBaseUrl = "http://m.dubbing.example/api-mobile/";

        AppConstants.appId = UVoiceApplication.getInstance().getString(R.string.app_id);
        AppConstants.appSecret = "1.0";
        AppConstants.channelName = "10010015"; //渠道号
        AppBaseConfigResult appBaseConfig = AppCache.getAppBaseConfig();
        // With no cached config, maxRetry keeps whatever value it already held.
        if(appBaseConfig != null)
        {
            AppConstants.maxRetry = appBaseConfig.version_num;
        }
    }
}
