/*
 * Collects device identifiers and environment details into a shared instance. init must run with a
 * non-null Context before the fields or the network methods return anything useful. It fills in
 * the OS version, telephony IDs, a composite model string, the MAC address, the Android ID, a
 * generated UUID and the app version name, and it keeps the Context for getNetworkType and
 * getNetworkOperator. Later calls to init do nothing unless reinit is true.
 */
package com.iflytek.domain.b;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.system.AppVersionUtils;
import com.iflytek.system.MacAddressUtils;
import com.iflytek.system.NetworkUtils;
import com.iflytek.common.util.UuidUtils;

import java.lang.reflect.Field;

public class DeviceInfo {

    private static DeviceInfo instance;
    /**
     * Set once init has received a context; it blocks repeat collection unless reinit is passed.
     */
    private boolean inited = false;
    private Context context = null;

    public String imei = null;
    public String androidId = null;
    public String subscriberId = null;
    public String macAddress = null;
    public String deviceUuid;
    public String appChannel;
    public String deviceModel;
    public String osVersion;



    public DeviceInfo() {
    }

    /**
     * Creates the shared instance on first call; the public constructor still allows separate
     * instances.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Reads a public static field of android.os.Build by name through reflection. Any failure,
     * such as an unknown field name, yields an empty string instead of an exception.
     */
    private static String getBuildProperty(String property) {
        String strTmp = null;
        try {
            Class cls = Class.forName("android.os.Build");
            Field key = cls.getField(property);
            Object tmp = cls.newInstance();
            strTmp = key != null ? key.get(tmp).toString() : "";
        } catch (Exception e) {
            strTmp = "";
        }
        return strTmp;
    }

    public void init(Context context, boolean reinit) {
        try {
            if (!inited || reinit) {
                // A null context leaves inited false, so a later call can still initialise.
                if (context != null) {
                    inited = true;
                    this.context = context;

                    osVersion = Build.VERSION.RELEASE;

                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Has its own try block, so a failure reading telephony IDs leaves them null
                    // but the remaining fields are still collected.
                    try {
                        imei = tm.getDeviceId();
                        subscriberId = tm.getSubscriberId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Joins the pieces with "|" and ends with ANDROID plus the release. Example:
                    // manufacturer M, model X and product P on release 11 give "M|X|P|ANDROID11".
                    deviceModel = getBuildProperty("MANUFACTURER") + "|" + getBuildProperty("MODEL") + "|" +
                            getBuildProperty("PRODUCT") + "|" + "ANDROID" + Build.VERSION.RELEASE;

                    macAddress = MacAddressUtils.getDeviceMac(this.context);
                    androidId = Settings.System.getString(this.context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // Generates a fresh UUID on every (re)initialisation, replacing any earlier
                    // value.
                    deviceUuid = UuidUtils.generateUuid();
                    // This field holds the app's version name, read for this app's own package.
                    appChannel = AppVersionUtils.getAppVersionName(this.context, this.context.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceUuid() {
        if (deviceUuid == null) {
            deviceUuid = UuidUtils.generateUuid();
        }
        return deviceUuid;

    }

    public int getNetworkType() {
        // Uses the context saved by init; before init this passes null.
        return NetworkUtils.getNetworkType(context);
    }

    public String getNetworkOperator() {
        return NetworkUtils.getNetworkOperator(context);
    }

}
