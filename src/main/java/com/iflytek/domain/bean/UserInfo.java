/*
 * A user's profile and session data, parsed from a fastjson object in which each text key is
 * copied as a string only when present. u_type and is_new are converted through NumberUtils. isVip
 * and coins are not read by the JSON constructor, so they keep false and -1 until assigned
 * directly. USER_TYPE_NORMAL (1) is a fixed value of the same int type as u_type.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String id;
    /**
     * 用户头像
     */
    public String poster;
    /**
     * 用户名称
     */
    public String nickname;
    /**
     * 用户邮箱
     */
    public String email;
    /**
     * 用户手机
     */
    public String phone;
    public String pass_word;
    /**
     * 用户自我介绍
     */
    public String signature;
    /**
     * 用户生日
     */
    public String birthday;
    /**
     * 用户地址
     */
    public String address;
    /**
     * 用户所在城市
     */
    public String city;
    /**
     * 用户信用
     */
    public String credit;
    /**
     * 最后一次登录时间
     */
    public String last_login_time;
    /**
     * 用户令牌
     */
    public String token;
    /**
     * 用户 VIP 状态 true 表示是 false 表示不是
     */
    public boolean isVip;
    /**
     * Starts at -1, not 0, and neither constructor changes it.
     */
    public int coins = -1;
    /**
     * 推荐码
     */
    public String recommend_code;
    /**
     * 二维码地址
     */
    public String recommend_qrcode_url;
    /**
     * 推荐人id
     */
    public String recommender_id;
    /**
     * 推荐人手机号
     */
    public String recommender_phone;
    /**
     * 用户类型
     */
    public int u_type;
    public static final int USER_TYPE_NORMAL = 1;
    /**
     * 是否新用户
     */
    public boolean isNew;

    public UserInfo() {
    }

    public UserInfo(JSONObject json) {
        if (json.containsKey("id")) {
            this.id = json.getString("id");
        }
        if (json.containsKey("poster")) {
            this.poster = json.getString("poster");
        }
        if (json.containsKey("nickname")) {
            this.nickname = json.getString("nickname");
        }
        if (json.containsKey("email")) {
            this.email = json.getString("email");
        }
        if (json.containsKey("phone")) {
            this.phone = json.getString("phone");
        }
        if (json.containsKey("pass_word")) {
            this.pass_word = json.getString("pass_word");
        }
        if (json.containsKey("signature")) {
            this.signature = json.getString("signature");
        }
        if (json.containsKey("birthday")) {
            this.birthday = json.getString("birthday");
        }
        if (json.containsKey("address")) {
            this.address = json.getString("address");
        }
        if (json.containsKey("city")) {
            this.city = json.getString("city");
        }
        if (json.containsKey("credit")) {
            this.credit = json.getString("credit");
        }
        if (json.containsKey("last_login_time")) {
            this.last_login_time = json.getString("last_login_time");
        }
        if (json.containsKey("token")) {
            this.token = json.getString("token");
        }
        if (json.containsKey("recommend_code")) {
            this.recommend_code = json.getString("recommend_code");
        }
        if (json.containsKey("recommend_qrcode_url")) {
            this.recommend_qrcode_url = json.getString("recommend_qrcode_url");
        }
        if (json.containsKey("recommender_id")) {
            this.recommender_id = json.getString("recommender_id");
        }
        if (json.containsKey("recommender_phone")) {
            this.recommender_phone = json.getString("recommender_phone");
        }
        // With no u_type key the field stays 0, which differs from USER_TYPE_NORMAL.
        if (json.containsKey("u_type")) {
            this.u_type = NumberUtils.parseInt(json.getString("u_type"));
        }
        // The JSON key is is_new while the field is isNew. Only a parsed value of exactly 1 gives
        // true: "1" becomes true, and "0" or "2" become false.
        if (json.containsKey("is_new")) {
            this.isNew = NumberUtils.parseInt(json.getString("is_new")) == 1;
        }

    }
}
