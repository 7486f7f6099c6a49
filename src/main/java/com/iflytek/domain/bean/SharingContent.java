/*
 * Describes one share action: the channel (a MODEL_ code), the content kind (a TYPE_ code), title,
 * text, link and an extra field. It is built either empty, for callers to fill, or from a fastjson
 * object whose present keys are copied. Both code sets start at 1, so a 0 left by a missing key
 * matches no constant.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class SharingContent implements Serializable {

    /* 分享模块-微信-好友 */
    public static final int MODEL_WXFDS = 0x01;
    /* 分享模块-微信-朋友圈 */
    public static final int MODEL_WXCIRCLE = 0x02;
    /*QQ*/
    public static final int MODEL_QQ = 0x03;
    /*QQ-空间*/
    public static final int MODEL_QZONE = 0x04;
    /*微博*/
    public static final int MODEL_WB = 0x05;

    /* 分享内容类型-样片 */
    public static final int TYPE_SAMPLE = 0x01;
    /* 分享内容类型-配音作品 */
    public static final int TYPE_WORKS = 0x02;
    /* 分享内容类型-真人主播 */
    public static final int TYPE_REALANCHOR = 0x03;
    /* 分享内容类型-虚拟主播 */
    public static final int TYPE_VIRTUALANCHOR = 0x04;
    /* 分享内容类型-邀请好友 */
    public static final int TYPE_RECOMMENDSFRIENDS = 0x05;
    /* 分享内容类型-视频模板 */
    public static final int TYPE_VIDEOTEMP = 0x06;
    /* 分享内容类型-视频作品 */
    public static final int TYPE_VIDEOWORKS = 0x07;
    /**
     * Holds a MODEL_ value; it is 0 when built empty or when the key is absent.
     */
    public int sharing_model; //分享渠道
    public int content_type; //分享内容类型
    public String title;
    public String text;
    public String link_url; //链接
    public String ext_field; //扩展业务字段

    public SharingContent() {
    }

    /**
     * Only present keys are assigned; the two ints are parsed from their string form, and the rest
     * are copied as strings.
     */
    public SharingContent(JSONObject json) {
        if (json.containsKey("sharing_model")) {
            this.sharing_model = NumberUtils.parseInt(json.getString("sharing_model"));
        }
        if (json.containsKey("content_type")) {
            this.content_type = NumberUtils.parseInt(json.getString("content_type"));
        }
        if (json.containsKey("title")) {
            this.title = json.getString("title");
        }
        if (json.containsKey("text")) {
            this.text = json.getString("text");
        }
        if (json.containsKey("link_url")) {
            this.link_url = json.getString("link_url");
        }
        if (json.containsKey("ext_field")) {
            this.ext_field = json.getString("ext_field");
        }
    }
}
