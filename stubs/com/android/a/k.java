// Replacement for the obfuscated Volley fork (com.android.a), Request: method, url, headers, body and delivery of one request.
package com.android.a;

import java.util.HashMap;
import java.util.Map;

public abstract class k<T> {

    private final int method;
    private final String url;
    private final m.a_2 errorListener;
    private final Map<String, String> headers = new HashMap<String, String>();
    private volatile boolean canceled;
    private boolean shouldCache = true;
    private m.c_2 sink;

    /**
     * @param method 0 GET, 1 POST
     */
    public k(int method, String url, m.a_2 errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** parseNetworkResponse: runs on the worker thread */
    protected abstract m<T> a(i response);

    /** deliverResponse: runs on the main thread */
    protected abstract void b(T response);

    /** deliverError: runs on the main thread */
    protected void deliverError(r error) {
        if (errorListener != null) {
            errorListener.a(error);
        }
    }

    /** getBodyContentType */
    public String s() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** getBody */
    public byte[] t() throws a_2 {
        return null;
    }

    /** setShouldCache */
    public k<T> a_(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    /** set the request headers */
    public void a(Map<String, String> headers) {
        setHeaders(headers);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** set the sink the body is streamed into */
    public void a(m.c_2 sink) {
        this.sink = sink;
    }

    public m.c_2 getSink() {
        return sink;
    }

    public int getMethod() {
        return method;
    }

    /** getUrl */
    public String f() {
        return url;
    }

    /** cancel: no delivery afterwards */
    public void j() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
