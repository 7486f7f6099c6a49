// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: the outcome of a request (code 0 = success with body read).
package app.http;

import org.apache.http.HttpResponse;

public class HttpResult {
    public int code;
    public int connectMs;
    public int readMs;
    public int totalMs;
    public byte[] body;
    public HttpResponse response;

    public HttpResult() {
    }
}
