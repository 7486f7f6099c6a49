package host;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.RequestManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

/**
 * Asks the server (stand-in) something through one of the app's own request classes, as the app would, and
 * waits for the answer: e.g. what a test checks on the server after the user acted (an order's status, the
 * coin balance).
 */
public final class Requests {

    private Requests() {
    }

    /** Keeps what a request's callback was given. */
    private static final class Reply implements HttpCallback {
        volatile HttpResponse2 response;
        volatile int errorType = -1;

        @Override
        public void onResponse(HttpResponse2 response, int errorType) {
            this.errorType = errorType;
            this.response = response;
        }
    }

    /**
     * Sends the request the factory makes for the given callback, runs the main looper until its answer is
     * there (at most 20 s) and returns the answer; fails when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseResult> T call(Function<HttpCallback, ? extends RequestManager> request) {
        // A fresh Reply per call, so an answer to an earlier call cannot be picked up.
        Reply reply = new Reply();
        request.apply(reply).send(RuntimeEnvironment.getApplication());
        // Only a missing answer or a transport error fails. A refusal by the server is returned,
        // so the caller checks requestSuccess itself.
        if (!AppHost.runUntil(() -> reply.response != null, 20000) || reply.errorType != 0) {
            throw new AssertionError("no answer from the server (error type " + reply.errorType + ")");
        }
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
        // result.
        return (T) reply.response;
    }
}
