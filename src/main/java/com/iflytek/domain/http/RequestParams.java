/*
 * An ordered parameter list. put ignores a null key or value and replaces a repeated key's value
 * in place, keeping its first position; getParams returns the live internal list.
 */
package com.iflytek.domain.http;

import java.util.ArrayList;

/**
 * 请求参数，按加入顺序保存；值为null的参数不加入，同名参数后加的替换先加的。
 */
public class RequestParams {

    private final ArrayList<Param> params = new ArrayList<Param>();

    public void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        // A linear scan, so each put is O(n); e.g. putting a=1, b=2 and then a=3 gives [a=3, b=2].
        for (Param param : params) {
            if (key.equals(param.key)) {
                param.value = value;
                return;
            }
        }
        Param param = new Param();
        param.key = key;
        param.value = value;
        params.add(param);
    }

    public void put(String key, long value) {
        // Long values are stored as decimal text.
        put(key, String.valueOf(value));
    }

    public ArrayList<Param> getParams() {
        return params;
    }

    public static class Param {
        public String key;
        public String value;
    }
}
