/*
 * Sends analytics events through FlowerCollector, adding the verified phone, user id, device IMEI
 * and a send timestamp to the parameter map whenever one exists. onPageStart sends an event and
 * records its start time in a static map keyed by typeKey; a later onPageEnd with the same typeKey
 * adds the elapsed whole seconds as "dur", sends under texttype and removes the entry. The error
 * helpers add code, type and description fields before sending. As a BroadcastReceiver it turns an
 * int intent extra into a fixed event.
 */
package com.iflytek.uvoice.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.b.UserManager;
import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;

public class SunflowerHelper extends BroadcastReceiver {

    /**
     * Name of the int extra read in onReceive; set once in the constructor.
     */
    public final String eventTypeKey;

    /**
     * Start times in milliseconds keyed by typeKey, shared across all callers because it is
     * static; a second onPageStart with the same key overwrites the earlier time.
     */
    private static HashMap<String, Long> startTimes;

    static {
        startTimes = new HashMap<String, Long>();
    }

    public SunflowerHelper() {
        eventTypeKey = "EVENT_TYPE_KEY";
    }

    /**
     * 开始一个事件（耗时统计型）
     *
     * @param context Context
     * @param typeKey 事件类型标识
     */
    public static void onPageStart(Context context, String typeKey) {
        onEvent(context, typeKey);

        // 记录事件发生时刻
        startTimes.put(typeKey, System.currentTimeMillis());
    }

    /**
     * 错误统计
     *
     * @param context Context
     * @param typeKey 事件类型标识
     * @param errc    错误代码
     * @param errt    错误类型
     * @param errdes  错误描述
     */
    public static void onErrorEvent(Context context, String typeKey, String errc, String errt, String errdes) {
        // A fresh map is built per call, so the fields onEvent adds never end up in caller data.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("err_c", errc);
        map.put("err_t", errt);
        map.put("err_des", errdes);

        onEvent(context.getApplicationContext(), typeKey, map);
    }

    /**
     * 错误统计
     *
     * @param context Context
     * @param typeKey 事件类型标识
     * @param errc    错误代码
     * @param errt    错误类型
     * @param errdes  错误描述
     * @param params  额外参数
     */
    public static void onErrorEventWithParams(Context context, String typeKey, String errc, String errt, String errdes, HashMap<String, String> params) {
        // Unlike onErrorEvent, this writes into the caller's own map, overwriting any err_c, err_t
        // or err_des already there; with null params the event is sent with null and no fields are
        // added.
        if (params != null) {
            params.put("err_c", errc);
            params.put("err_t", errt);
            params.put("err_des", errdes);
        }

        onEvent(context.getApplicationContext(), typeKey, params);
    }

    /**
     * 开始一个事件（耗时统计型）
     *
     * @param context Context
     * @param typeKey 事件类型标识
     * @param params  额外参数
     */
    public static void onPageStart(Context context, String typeKey, HashMap<String, String> params) {
        onEvent(context, typeKey, params);

        // 记录事件发生时刻
        startTimes.put(typeKey, System.currentTimeMillis());
    }

    /**
     * 结束一个事件（耗时统计型）
     *
     * @param context  Context
     * @param texttype 事件类型标识
     * @param typeKey  事件类型参数
     */
    public static void onPageEnd(Context context, String texttype, String typeKey) {
        // Example: a start at 10 000 ms and an end at 15 700 ms gives (15 700 - 10 000) / 1000 =
        // 5, as integer division drops the fraction. With no recorded start, the event carries
        // only the standard fields and no dur.
        Long startPoint = startTimes.get(typeKey);
        if (startPoint != null) {
            long startTime = startPoint;

            HashMap<String, String> params = new HashMap<String, String>();

            // A start time of 0 or less still sends the event, just without dur.
            if (startTime > 0) {
                long now = System.currentTimeMillis();
                long duration = (now - startTime) / 1000;

                params.put("dur", String.valueOf(duration));
            }

            onEvent(context.getApplicationContext(), texttype, params);
        } else {
            onEvent(context.getApplicationContext(), texttype);
        }

        // 移除事件标记
        startTimes.remove(typeKey);
    }

    /**
     * 结束一个事件（耗时统计型）
     *
     * @param context  Context
     * @param texttype 事件类型标识
     * @param typeKey  事件类型参数
     * @param params   额外参数
     */
    public static void onPageEnd(Context context, String texttype, String typeKey, HashMap<String, String> params) {
        // Same flow as the other onPageEnd, but dur is written into the caller's map; with null
        // params the event is sent with null, so no duration or standard fields.
        Long startPoint = startTimes.get(typeKey);
        if (startPoint != null) {
            long startTime = startPoint;

            if (startTime > 0 && params != null) {
                long now = System.currentTimeMillis();
                long duration = (now - startTime) / 1000;

                params.put("dur", String.valueOf(duration));
            }

            onEvent(context.getApplicationContext(), texttype, params);
        } else {
            onEvent(context.getApplicationContext(), texttype);
        }

        // 移除事件标记
        startTimes.remove(typeKey);
    }

    /**
     * 发送一个事件
     *
     * @param context Context
     * @param typeKey 事件类型参数
     * @param params  额外参数
     */
    public static void onEvent(Context context, String typeKey, Map<String, String> params) {
        // The standard fields go into the given map itself, so a caller reusing the map sees them
        // afterwards; "ti" is the send time in milliseconds as a decimal string.
        if (params != null) {
            params.put("phone", UserManager.getInstance().getVerifiedPhone());
            params.put("userid", UserManager.getInstance().getUserId());
            params.put("imei", DeviceInfo.getInstance().imei);
            params.put("ti", String.valueOf(System.currentTimeMillis()));
        }

        FlowerCollector.onEvent(context.getApplicationContext(), typeKey, params);
    }

    /**
     * 发送一个事件
     *
     * @param context Context
     * @param typeKey 事件类型参数
     */
    public static void onEvent(Context context, String typeKey) {
        // Without caller parameters a new map is made, so events sent this way always carry the
        // four standard fields.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", UserManager.getInstance().getVerifiedPhone());
        params.put("userid", UserManager.getInstance().getUserId());
        params.put("imei", DeviceInfo.getInstance().imei);
        params.put("ti", String.valueOf(System.currentTimeMillis()));

        FlowerCollector.onEvent(context.getApplicationContext(), typeKey, params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra gives -1, which matches no case; only type 0 sends an event.
            int type = intent.getIntExtra(eventTypeKey, -1);

            switch (type) {
                case 0:
                    onEvent(context.getApplicationContext(), "1103001_01");
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
