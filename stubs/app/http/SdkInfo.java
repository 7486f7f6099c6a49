// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: the SDK's version and key; no key, so nothing is reported.
package app.http;

public class SdkInfo {

    public static String getVersion() {
        return "1.0";
    }

    public static String getSdkKey() {
        return null;
    }
}
