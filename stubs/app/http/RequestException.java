// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: a task that cannot be built.
package app.http;

public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
