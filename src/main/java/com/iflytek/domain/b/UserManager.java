/*
 * Keeps the signed-in user's UserInfo in a shared in-memory instance and mirrors it to a private
 * app file named userinfo. loadUserInfo reads that file on a background thread and saveUserInfo
 * writes it on another. Both use a JSON object holding the user under the key userinfo, so the two
 * must stay in step. Because loading is asynchronous, the accessors return null, "-1" or false
 * until it finishes or a user is saved.
 */
package com.iflytek.domain.b;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户管理，保存个人信息，token等
 */
public class UserManager {

    private static UserManager instance;
    public UserInfo userInfo;
    /**
     * True while a background save runs; saveUserInfo starts no new write while it is set.
     */
    private volatile boolean saving = false;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void loadUserInfo(final Context context) {
        // Skips loading when a user is already in memory or there is no context.
        if (context != null && userInfo == null) {
            Runnable loadRunnable = new Runnable() {
                public void run() {
                    try {
                        FileInputStream fin = context.openFileInput("userinfo");
                        ByteArrayOutputStream ot = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];
                        int len;
                        // Reads the whole file in 1024-byte pieces before parsing.
                        while ((len = fin.read(bytes)) > 0) {
                            ot.write(bytes, 0, len);
                        }
                        String ret = ot.toString();
                        if (ret != null) {
                            JSONObject json = JSONObject.parseObject(ret);
                            // A file without the userinfo key leaves userInfo null.
                            if (json != null && json.containsKey("userinfo")) {
                                json = json.getJSONObject("userinfo");
                                userInfo = new UserInfo(json);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(loadRunnable).start();
        }
    }

    public void saveUserInfo(final Context context, final UserInfo userInfo) {
        // The in-memory user is replaced at once, even when no write follows (null context, null
        // user or a save already running).
        this.userInfo = userInfo;
        if (this.userInfo != null && context != null && !saving) {
            Runnable saveRunnable = new Runnable() {
                public void run() {
                    try {
                        saving = true;
                        JSONObject json = new JSONObject();
                        // Wrapped under userinfo to match what loadUserInfo looks for.
                        json.put("userinfo", userInfo);
                        FileOutputStream ot = context.openFileOutput("userinfo", Context.MODE_PRIVATE);
                        FileHelper.write(ot, json.toJSONString().getBytes());
                        FileHelper.close(ot);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Cleared after the write, or after a FileNotFoundException, so later saves
                    // can start.
                    saving = false;
                }
            };
            new Thread(saveRunnable).start();
        }
    }

    /**
     * 判断用户是否已登陆
     *
     * @return
     */
    public boolean isLoggedIn() {
        // Logged in means a user exists with a non-blank id.
        return userInfo != null && StringUtils.isNotBlank(userInfo.id);
    }

    /**
     * 返回合法手机号（手机号非空且为11位）
     *
     * @return
     */
    public String getVerifiedPhone() {
        // Only a non-blank phone of exactly 11 characters counts; anything else gives null.
        if (userInfo != null && StringUtils.isNotBlank(userInfo.phone) && userInfo.phone.length() == 11) {
            return userInfo.phone;
        }
        return null;
    }

    /**
     * 获取手机号
     *
     * @return
     */
    public String getPhone() {
        if (userInfo != null) {
            return userInfo.phone;
        }
        return null;
    }

    /**
     * 获取显示名称，无昵称时返回合法手机号
     *
     * @return
     */
    public String getDisplayName() {
        if (userInfo != null && StringUtils.isNotBlank(userInfo.nickname)) {
            return userInfo.nickname;
        } else {
            // Falls back to the 11-character phone, so the result is null when neither a nickname
            // nor a valid phone exists.
            return getVerifiedPhone();
        }
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public String getUserId() {
        if (userInfo != null) {
            return userInfo.id;
        }
        return null;
    }

    /**
     * 获取令牌
     *
     * @return
     */
    public String getToken() {
        if (userInfo != null) {
            return userInfo.token;
        }
        return null;
    }

    /**
     * 获取推荐码
     *
     * @return
     */
    public String getRecommendCode() {
        if (userInfo != null) {
            return userInfo.recommend_code;
        }
        return null;
    }

    /**
     * 获取以元为单位的用户声币余额
     *
     * @return
     */
    public String getCoinsYuan() {
        if (userInfo != null) {
            // The coin value is converted by PayOrder.getYuan; "-1" marks that no user is loaded.
            return PayOrder.getYuan(userInfo.coins);
        }
        return "-1";
    }

    public boolean isSpecialUserType() {
        // Only u_type 1 counts as the special type.
        if (userInfo != null && userInfo.u_type==1){
            return true;
        }
        else
           return false;
    }


    /**
     * 返回已登录用户是否为新用户，并清除该标记
     *
     * @return
     */
    public boolean consumeIsNew() {
        // Returns true at most once per in-memory flag, since the flag is cleared here; the
        // cleared value is not written to the file by this method.
        boolean isnew = false;
        if (isLoggedIn()) {
            isnew = userInfo.isNew;
        }

        if (isnew) {
            userInfo.isNew = false;
        }

        return isnew;
    }

    /**
     * 判断用户是否是vip
     *
     * @return
     */
    public boolean isVip() {
        boolean isvip = false;
        if (userInfo != null) {
            isvip = userInfo.isVip;
        }

        return isvip;
    }
}
