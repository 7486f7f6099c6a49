// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: the record of one attempt.
package app.http;

public class RequestReport {
    public String sessionId;
    public String clientIp;
    public String url;
    public String jumpUrl;
    public String errorType;
    public String errorMessage;
    public String requestKey;
    public String contentType;
    public String tag;
    public HostAddress host;
    public int sinceStartMs;
    public int netType;
    public int maxRetry;
    public int prepareMs;
    public int connectMs;
    public int readMs;
    public int readSize;
    public int state;
    public int retryIndex;
    public int resultCode;
    public int totalMs;
    public int elapsedMs;
    public int bodySize;
    public boolean hasHostHeader;
    public boolean https;
    public boolean forcedFallback;
    public boolean usedSsl;
    public boolean isLast;
}
