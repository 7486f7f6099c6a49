// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: url utilities.
package app.http;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

public class UrlUtils {

    public static String normalize(String url) {
        return url == null ? null : url.trim();
    }

    public static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public static String describe(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
