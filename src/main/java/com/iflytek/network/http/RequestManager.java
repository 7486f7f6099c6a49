/*
 * Base for app requests. send optionally arms a main-thread timeout and hands the request to the
 * shared queue, and a(...) turns a raw reply into a parsed result. Every outcome reaches
 * HttpCallback.onResponse with an error type: 0 for success, 1 for failure, 2 for timeout. The
 * handler belongs to this instance, so clearing all its messages removes only this request's
 * pending timeout.
 */
package com.iflytek.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.a.TimeoutError;
import com.android.a.i;
import com.android.a.k;
import com.android.a.m;
import com.android.a.r;
import com.iflytek.network.queue.NetworkHelper;

/**
 * 请求基类：发送、取消、解析，并在主线程回调 HttpCallback。
 */
public abstract class RequestManager extends k {

    /** 主线程handler，放置超时消息 */
    protected Handler handler = new Handler(Looper.getMainLooper());

    private final HttpCallback callback;
    private final String methodName;

    protected RequestManager(int httpMethod, String url, HttpCallback callback, String methodName) {
        super(httpMethod, url, null);
        this.callback = callback;
        this.methodName = methodName;
    }

    public void send(Context context) {
        send(context, 0);
    }

    /**
     * @param timeout 超时毫秒数，0为不另设超时
     */
    public void send(Context context, int timeout) {
        // The timer cancels the request first, so a late successful reply is dropped by the
        // isCanceled check in deliverResult, and then reports error type 2.
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancel();
                    deliver(createResult(), 2);
                }
            }, timeout);
        }
        NetworkHelper.getRequestQueue(context).a(this);
    }

    /**
     * Also removes the pending timeout, so a cancelled request does not report a timeout later.
     */
    public void cancel() {
        j();
        handler.removeCallbacksAndMessages(null);
    }

    public abstract HttpResponse2 createResult();

    public abstract HttpResponseParser<? extends HttpResponse2> createParser();

    /**
     * @return 1: POST, 返回包加密; 0: GET
     */
    public abstract int getRequestMode();

    public String getMethodName() {
        return methodName;
    }

    protected void deliverResult(HttpResponse2 result) {
        // Clears the timeout so it cannot fire after a result has been delivered.
        handler.removeCallbacksAndMessages(null);
        if (!isCanceled()) {
            deliver(result, 0);
        }
    }

    protected void notifyFailure() {
        handler.removeCallbacksAndMessages(null);
        if (!isCanceled()) {
            deliver(createResult(), 1);
        }
    }

    private void deliver(HttpResponse2 result, int errorType) {
        // A null result is replaced by one from createResult, so callbacks always receive a
        // non-null result.
        if (result == null) {
            result = createResult();
        }
        result.setHttpRequest(this);
        if (callback != null) {
            callback.onResponse(result, errorType);
        }
    }

    @Override
    protected m a(i response) {
        // A value outside 200–299 in the reply's a field becomes an error instead of being parsed,
        // e.g. 404 yields "http status 404".
        if (response.a < 200 || response.a >= 300) {
            return m.a(new r("http status " + response.a));
        }
        HttpResponse2 result = createParser().parseResult(this, response.a, response.e, response.b, response.c);
        if (result == null) {
            result = createResult();
        }
        result.setHttpRequest(this);
        return m.a(result, null);
    }

    @Override
    protected void b(Object result) {
        deliverResult((HttpResponse2) result);
    }

    @Override
    protected void deliverError(r error) {
        handler.removeCallbacksAndMessages(null);
        // A TimeoutError, such as the one NetworkHelper throws for codes -10 and -11, maps to
        // error type 2; any other error maps to 1.
        deliver(createResult(), error instanceof TimeoutError ? 2 : 1);
    }
}
