// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: one request to send.
package app.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpTask {
    public String key;
    public String host;
    public int[] ports;
    public String path;
    public String tag;
    public boolean https;
    public boolean readBody = true;
    public boolean allowJump = true;
    public byte[] body;
    /** retries after the first attempt */
    public int maxRetry = 0;
    /** largest body read, in bytes */
    public int maxSize = 2 * 1024 * 1024;
    public int netType;
    public long startTime;
    public long timeoutMs = 30000;
    public Map<String, String> headers = new HashMap<String, String>();
    public List<RequestReport> reports = new ArrayList<RequestReport>();

    private static int nextKey;

    public HttpTask(String host, int[] ports) {
        this.host = host;
        this.ports = ports;
        synchronized (HttpTask.class) {
            this.key = String.valueOf(++nextKey);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void attachReport(RequestReport report) {
        reports.add(report);
    }
}
