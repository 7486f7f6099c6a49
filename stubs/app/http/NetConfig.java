// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: network settings: no network class is known, detailed error codes are on
// (so timeouts are told apart), no proxy.
package app.http;

import org.apache.http.impl.client.DefaultHttpClient;

public class NetConfig {
    public static boolean debugMode = false;

    public static boolean isWeakNetwork() {
        return false;
    }

    public static boolean isMediumNetwork() {
        return false;
    }

    public static boolean isGoodNetwork() {
        return false;
    }

    public static boolean isDetailedErrors() {
        return true;
    }

    public static void apply(DefaultHttpClient client) {
    }
}
