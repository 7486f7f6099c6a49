/*
 * Holds the current user ID and access token, with an optional expiry, in a lazily created shared
 * instance. setExpiresIn turns a seconds string into an absolute deadline, isValid checks the
 * token against that deadline, and clear drops both token and deadline.
 */
package com.iflytek.domain.b;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

/**
 * 用户会话信息。
 */
public class SessionToken implements Serializable {
    public static SessionToken instance;

    /** 用户ID */
    public String userId;

    /** 访问token */
    public String token;

    /** 有效期计时 */
    private long expireTime;

    public static SessionToken getInstance() {
        if (instance == null) {
            instance = new SessionToken();
        }
        return instance;
    }

    /**
     * 设置token有效时长
     *
     * @param expiresIn
     *            有限期（秒）
     */
    public void setExpiresIn(String expiresIn) {
        // Reset first, so blank or non-positive input leaves no deadline, which isValid treats as
        // never expiring. Example: "3600" sets the deadline to now plus 3,600,000 ms.
        expireTime = 0;
        if (StringUtils.isNotBlank(expiresIn)) {
            int expires = NumberUtils.parseInt(expiresIn, 0);
            if (expires > 0) {
                // Multiplying by 1000L keeps the product in long arithmetic.
                expireTime = System.currentTimeMillis() + expires * 1000L;
            }
        }
    }

    /**
     * 判断token有效性
     *
     * @return 如果token非空且持续有效，返回true，否则返回false
     */
    public boolean isValid() {
        // True when the token is non-blank and either no deadline is set or the deadline has not
        // passed yet.
        return StringUtils.isNotBlank(token)
                && ((expireTime > 0 && expireTime > System.currentTimeMillis()) || expireTime <= 0);
    }

    /**
     * 清空当前会话
     */
    public void clear() {
        // userId is kept; only the token and the deadline are reset.
        token = null;
        expireTime = 0;
    }
}
