// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: the SDK's log; it writes nothing.
package app.http;

public class Logger {

    public static void debug() {
    }

    public static void trace() {
    }

    public static void error() {
    }
}
