// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: a host and port to try (port -1 = the scheme's default).
package app.http;

public class HostAddress {
    public String host;
    public int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return port != -1 ? host + ":" + port : host;
    }
}
