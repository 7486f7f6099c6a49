/*
 * GET request to a given URL that copies the WebView's default user agent string into a User-Agent
 * header just before sending. The reply becomes a BaseResult through UserAgentResponseParser.
 */
package com.iflytek.uvoice.http.request;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.iflytek.network.http.GetRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.parser.UserAgentResponseParser;

import java.util.HashMap;

/**
 * Http请求
 */
public class UserAgentRequest extends GetRequest {

    public UserAgentRequest(String url) {
        super(url, null, "");
    }

    /**
     * Builds a new map holding only the User-Agent entry and hands it to setHeaders.
     */
    private void setUserAgent(String userAgent) {
        HashMap<String, String> header = new HashMap<>();
        header.put("User-Agent", userAgent);
        setHeaders(header);
    }

    //获取 UserAgent
    @Override
    public void send(Context context, int priority) {
        // Without a context no WebView can be built, so nothing is sent at all.
        if (context == null)
            return;
        // If creating the WebView or reading its settings throws, the exception is printed and the
        // request is still sent, just without the User-Agent header.
        try {
            WebView webView = new WebView(context.getApplicationContext());
            WebSettings webSet = webView.getSettings();
            setUserAgent(webSet.getUserAgentString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.send(context, priority);
    }

    @Override
    public HttpResponse2 createResult() {
        return new BaseResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new UserAgentResponseParser();
    }
}
