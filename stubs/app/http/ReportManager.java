// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: uploads reports; here it drops them.
package app.http;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void report(ReportEvent event) {
    }
}
