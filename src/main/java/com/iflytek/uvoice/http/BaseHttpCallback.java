/*
 * Base for HTTP callbacks that keep the Speaker given at construction, readable through
 * getSpeaker.
 */
package com.iflytek.uvoice.http;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.domain.bean.Speaker;

public abstract class BaseHttpCallback implements HttpCallback{
    private final Speaker speaker;

    public BaseHttpCallback(Speaker user) {
        this.speaker = user;
    }

    public Speaker getSpeaker() {
        return speaker;
    }
}
