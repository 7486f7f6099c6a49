/*
 * Global mutable settings (app id, secret, channel, API base URL and retry limit), unset until
 * assigned at runtime.
 */
package com.iflytek.domain.b;

public class AppConstants {

    /** appid、渠道名、密钥等信息 */
    public static String appId = null;
    public static String appSecret = null;
    public static String channelName = null;

    /** api接口地址 */
    public static String apiBaseUrl = null;

    /** 接口调用失败时，最大尝试调用次数 */
    public static int maxRetry;

}
