/*
 * Builds a request URL in a fixed order from fluent setters. Base URL and method default to empty
 * strings and are joined with no separator.
 */
package com.iflytek.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 拼接请求地址：baseUrl + method [+ "/" + path] [+ "?" + 参数]
 */
public class UrlBuilder {

    private String baseUrl = "";
    private String method = "";
    private String path;
    private final ArrayList<String[]> params = new ArrayList<String[]>();

    public UrlBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public UrlBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    public UrlBuilder appendPath(String path) {
        // Replaces any earlier path instead of adding another segment.
        this.path = path;
        return this;
    }

    public UrlBuilder addParam(String key, String value) {
        params.add(new String[]{key, value});
        return this;
    }

    public String build() {
        StringBuilder url = new StringBuilder();
        url.append(baseUrl).append(method);
        if (path != null) {
            url.append('/').append(path);
        }
        // Only values are URL-encoded; keys are written as given. Example: base "B", method "M",
        // path "p", and params (q, "a b") and (n, null) give "BM/p?q=a+b&n=".
        for (int i = 0; i < params.size(); i++) {
            url.append(i == 0 ? '?' : '&');
            url.append(params.get(i)[0]).append('=').append(encode(params.get(i)[1]));
        }
        return url.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw value is not expected to
            // run.
            return value;
        }
    }
}
