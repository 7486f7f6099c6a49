/*
 * One API server runs for the whole class; before each test the session token is cleared and a
 * first speakers request is sent and awaited, so every test begins with a freshly set up, working
 * session. Each test builds SpeakersQryByCategRequest objects with a Reply, sends them, and reads
 * what the Reply captured: the error type (0 answered, 1 no network, 2 timeout), the thread and
 * the response object. Server state such as an answer delay is static and reset in finally blocks
 * and after the class.
 */
package com.iflytek.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.iflytek.domain.b.SessionToken;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import host.AppHost;

/**
 * What a request's callback is given, through the app's own request classes and the API server stand-in:
 * the answer on the main thread with its request (and kept by the app's cache without it), a network error
 * while the server is down, a timeout, no answer after cancel().
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLifecycleTest {

    private static final String TAG = "店铺促销";

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Clears any answer delay before stopping, so a delay never carries into a later start of
        // the server.
        ApiServer.delayAnswers(0);
        ApiServer.stop();
    }

    /** Keeps what the request's callback was given, how often, and whether on the main thread. */
    private static final class Reply implements HttpCallback {
        HttpResponse2 response;
        /**
         * -1 until the first call, distinct from 0, the answered case.
         */
        int errorType = -1;
        int calls;
        boolean onMainThread;

        @Override
        public void onResponse(HttpResponse2 response, int errorType) {
            this.calls++;
            this.errorType = errorType;
            this.response = response;
            // Each call overwrites the previous values, so a second call shows only through the
            // counter.
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        void await() {
            assertTrue("no answer", AppHost.runUntil(() -> calls > 0, 20000));
        }
    }

    private Application app;

    @Before
    public void session() {
        app = RuntimeEnvironment.getApplication();
        // With no token, the first request must set up a new session; the assertion below shows it
        // succeeded.
        SessionToken.getInstance().clear();
        Reply first = new Reply();
        speakers(first).send(app);
        first.await();
        assertEquals(0, first.errorType);
    }

    private static SpeakersQryByCategRequest speakers(Reply reply) {
        // Every test asks for the same list with the same arguments.
        return new SpeakersQryByCategRequest(0, 10, reply, TAG, 0, 1, 0, 0, 0);
    }

    @Test
    public void answerComesOnTheMainThreadWithItsRequestAndIsCachedWithoutIt() {
        Reply reply = new Reply();
        SpeakersQryByCategRequest request = speakers(reply);
        request.send(app);
        reply.await();
        // Gives a second, unexpected call 300 ms to arrive before the count is checked.
        AppHost.run(300);
        assertEquals(1, reply.calls);
        assertEquals(0, reply.errorType);
        assertTrue(reply.onMainThread);
        // The response object carries the request that produced it.
        assertSame(request, reply.response.getHttpRequest());
        SpeakersQryByCategResult result = (SpeakersQryByCategResult) reply.response;
        assertTrue(result.requestSuccess());
        assertTrue(result.size() > 0);

        // the speaker lists are kept on disk (Java serialization) for the next start
        String key = "lifecycle-" + System.nanoTime();
        AppCache.saveAnchorListByCategory(result, key);
        // Saving completes later, so the test polls until the entry can be read back.
        assertTrue(AppHost.runUntil(() -> AppCache.getVirtualAnchorsByCateg(key) != null, 20000));
        SpeakersQryByCategResult kept = AppCache.getVirtualAnchorsByCateg(key);
        // The request is not kept in the stored copy, only the list data compared below.
        assertNull(kept.getHttpRequest());
        assertEquals(result.size(), kept.size());
        assertEquals(result.speakers.get(0).speaker_no, kept.speakers.get(0).speaker_no);
        assertEquals(result.speakers.get(0).speaker_name, kept.speakers.get(0).speaker_name);
        assertEquals(result.total_count, kept.total_count);
    }

    @Test
    public void serverDownGivesNetworkErrorAndTheRestartedServerGetsANewSession() {
        // The finally block restarts the server even when an assertion fails, so later tests and
        // the class teardown still have it.
        ApiServer.stop();
        try {
            Reply reply = new Reply();
            SpeakersQryByCategRequest request = speakers(reply);
            request.send(app);
            reply.await();
            assertEquals(1, reply.errorType);
            assertTrue(reply.onMainThread);
            assertSame(request, reply.response.getHttpRequest());
            // Even on a network error the callback gets a result of the request's own class,
            // flagged as not successful.
            assertEquals(SpeakersQryByCategResult.class, reply.response.getClass());
            assertFalse(((SpeakersQryByCategResult) reply.response).requestSuccess());
            assertTrue("a network error keeps the session", SessionToken.getInstance().isValid());
        } finally {
            ApiServer.start();
        }

        // the restarted server no longer knows the session (40003): the app exchanges keys again and resends
        String token = SessionToken.getInstance().token;
        Reply reply = new Reply();
        speakers(reply).send(app);
        reply.await();
        assertEquals(0, reply.errorType);
        assertTrue(((SpeakersQryByCategResult) reply.response).requestSuccess());
        assertTrue(((SpeakersQryByCategResult) reply.response).size() > 0);
        // Exactly one key exchange on the restarted server: the rejected session was renewed once
        // and the request resent.
        assertEquals(1, ApiServer.exchanges());
        assertFalse(token.equals(SessionToken.getInstance().token));
    }

    @Test
    public void timeoutGivesErrorTwoOnceAndACanceledRequestGetsNoAnswer() {
        // Every answer is held for 2500 ms; the timed request allows only 300 ms, so it times out
        // long before its answer.
        ApiServer.delayAnswers(2500);
        Reply timed = new Reply();
        SpeakersQryByCategRequest timedRequest = speakers(timed);
        Reply canceled = new Reply();
        SpeakersQryByCategRequest canceledRequest = speakers(canceled);
        try {
            timedRequest.send(app, 300);
            // Sent with the default timeout and cancelled 100 ms later while its answer is still
            // held.
            canceledRequest.send(app);
            AppHost.run(100);
            canceledRequest.cancel();
            timed.await();
            assertEquals(2, timed.errorType);
            assertTrue(timed.onMainThread);
            assertSame(timedRequest, timed.response.getHttpRequest());
            assertEquals(SpeakersQryByCategResult.class, timed.response.getClass());
        } finally {
            // Removed in finally so a failing assertion cannot leave later requests delayed.
            ApiServer.delayAnswers(0);
        }
        // past the held-back answers of both
        AppHost.run(4000);
        // Still one call: the timeout is reported once and the answer that follows it is not
        // delivered.
        assertEquals(1, timed.calls);
        assertEquals(2, timed.errorType);
        assertEquals(0, canceled.calls);
    }
}
