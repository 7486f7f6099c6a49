/*
 * Holds one process-wide request queue. Its network sends method-1 requests through
 * RequestExecutor and delegates all others to BasicNetwork. For method-1 requests it copies the
 * body and non-null headers into an HttpTask and runs it. It then maps failure codes to exceptions
 * and rebuilds the status, body and headers into the reply object the queue expects.
 */
package com.iflytek.network.queue;

import android.content.Context;

import com.android.a.BasicNetwork;
import com.android.a.Network;
import com.android.a.RequestQueue;
import com.android.a.TimeoutError;
import com.android.a.i;
import com.android.a.k;
import com.android.a.r;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpResult;
import app.http.HttpTask;
import app.http.RequestException;
import app.http.RequestExecutor;

/**
 * 请求队列：POST请求经 RequestExecutor 发送，GET请求和下载用队列自带的连接。
 */
public final class NetworkHelper {

    private static RequestQueue requestQueue;

    private NetworkHelper() {
    }

    /**
     * Created once on the first call; later calls return the same queue whatever context is
     * passed.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new PostNetwork(new BasicNetwork()));
        }
        return requestQueue;
    }

    private static class PostNetwork implements Network {
        private final Network other;

        PostNetwork(Network other) {
            this.other = other;
        }

        @Override
        public i performRequest(k<?> request) throws r {
            if (request.getMethod() != 1) {
                return other.performRequest(request);
            }
            byte[] body = request.t();
            HttpTask task;
            try {
                task = RequestExecutor.buildTask(request.f(), body);
            } catch (RequestException e) {
                throw new r(e);
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    task.addHeader(header.getKey(), header.getValue());
                }
            }
            task.addHeader("Content-Type", request.s());
            HttpResult result = RequestExecutor.execute(task);
            if (result.response == null) {
                // Codes -10 and -11 become TimeoutError, which RequestManager reports as error
                // type 2. Other codes without a response become a generic r carrying the code.
                if (result.code == -10 || result.code == -11) {
                    throw new TimeoutError();
                }
                throw new r("request failed: " + result.code);
            }
            // A header name that repeats keeps only its last value, since each put overwrites.
            Map<String, String> headers = new HashMap<String, String>();
            for (Header header : result.response.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            byte[] data = result.body;
            // A missing body is passed on as null with length -1.
            return new i(result.response.getStatusLine().getStatusCode(), data, headers,
                    data != null ? data.length : -1);
        }
    }
}
