/*
 * Status envelope that every parsed reply shares. status, message, salt and body are transient and
 * its methods are excluded from deserialization, so parsers such as ExchangeResultParser fill them
 * by hand. status drives the success and reauthorize checks.
 */
package com.iflytek.domain.request;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.network.http.HttpResponse2;

public class BaseResult extends HttpResponse2 {
    public static final String STATUS_NEEDAUTHORIZE = "40003";
    public static final String STATUS_SUCCESS = "0";

    @JSONField(deserialize = false)
    public String getMessage() {
        return message;
    }

    public transient String status;
    public transient String message;
    public transient String salt;
    public transient String body;

    @JSONField(deserialize = false)
    public void merge(final BaseResult other) {
        if (other != null) {
            this.status = other.status;
            this.message = other.message;
            this.salt = other.salt;
        }
    }

    @JSONField(deserialize = false)
    public boolean needReauthorize() {
        // A null status is neither a success nor a reauthorize case.
        return STATUS_NEEDAUTHORIZE.equals(status);
    }

    @JSONField(deserialize = false)
    public boolean requestSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

}
