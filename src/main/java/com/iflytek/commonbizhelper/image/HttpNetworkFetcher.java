/*
 * Downloads images for the Fresco pipeline with HttpURLConnection, following redirects by hand so
 * that a Location with a different scheme is still followed and a cookie from a 302 is sent on the
 * next hop. fetch queues the work on a three-thread pool, and the worker loops over redirect hops.
 * When it reaches a final response it hands the stream to the pipeline callback with an unknown
 * length; on any exception it reports a failure instead. A callback registered on the producer
 * context turns a cancellation request into a cancel of the queued task.
 */
package com.iflytek.commonbizhelper.image;

import android.net.Uri;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.iflytek.common.util.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpNetworkFetcher extends BaseNetworkFetcher<FetchState> {

    /**
     * One pool serves every fetch, so at most three downloads run at once and the rest wait in its
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);


    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {

                String scheme = fetchState.getUri().getScheme();
                String newUrl = fetchState.getUri().toString();

                String cookies = null;

                HttpURLConnection conn = null;
                try {
                    do {
                        URL url = new URL(newUrl);
                        conn = (HttpURLConnection) url.openConnection();

                        // Automatic following is off because HttpURLConnection does not follow a
                        // redirect that changes scheme, for example from http to https; the loop
                        // follows each Location itself.
                        conn.setInstanceFollowRedirects(false);//手动处理Scheme变化的
                        if (StringUtils.isNotBlank(cookies)) {
                            conn.setRequestProperty("Cookie", cookies);
                        }
                        newUrl = conn.getHeaderField("Location");
                        String location_scheme = null;
                        if (newUrl != null) {
                            newUrl = new URL(url, newUrl).toString();
                            location_scheme = Uri.parse(newUrl).getScheme();
                        }
                        int statusCode = conn.getResponseCode();
                        // Only a 302 replaces the cookie, and that value is sent as the Cookie
                        // header on every following hop until another 302 arrives.
                        if (statusCode == 302) {// 拿去cookies
                            cookies = conn.getHeaderField("Set-Cookie");
                        }
                        // The loop stops when there is no Location, or when the Location keeps the
                        // scheme and the status is outside 300–399. A 301 from http to https goes
                        // round again, and so does a same-scheme 302. The finally block
                        // disconnects once onResponse returns, so the stream must be read inside
                        // that call.
                        if (newUrl == null || (location_scheme.equals(scheme) && (statusCode < 300 || statusCode >= 400))) {
                            InputStream is = conn.getInputStream();
                            callback.onResponse(is, -1);
                            return;
                        }
                        // Each redirect hop is closed before the next one opens. The remembered
                        // scheme moves to the new hop's scheme, so the next comparison is made
                        // against it.
                        conn.disconnect();
                        scheme = location_scheme;
                    } while (true);
                } catch (Exception e) {
                    // Malformed Location values, I/O errors and a null scheme comparison all end
                    // up here as a pipeline failure.
                    callback.onFailure(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        });
        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        // cancel(false) returns false once the task has completed, so no
                        // cancellation is reported after a finished fetch. A download that is
                        // already running is not interrupted.
                        if (future.cancel(false)) {
                            callback.onCancellation();
                        }
                    }
                });
    }
}
