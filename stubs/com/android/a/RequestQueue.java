// Replacement for the obfuscated Volley fork (com.android.a), RequestQueue: runs each request on a worker thread
// and delivers its result or error on the main looper; a canceled request gets no delivery.
package com.android.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each request on one of four daemon threads, with no cache and no start() call, unlike
 * Volley's RequestQueue, which must be started and serves cacheable requests from its cache.
 */
public class RequestQueue {

    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "network-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    public RequestQueue(Network network) {
        this.network = network;
    }

    /** add a request */
    public void a(final k request) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void perform(final k request) {
        if (request.isCanceled()) {
            return;
        }
        m parsed;
        try {
            i response = network.performRequest(request);
            parsed = request.a(response);
            if (parsed == null) {
                parsed = m.a(new r("no result"));
            }
        } catch (r e) {
            parsed = m.a(e);
        } catch (Exception e) {
            parsed = m.a(new r(e));
        }
        final m result = parsed;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.b(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }
}
