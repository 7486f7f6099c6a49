// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: a report to upload.
package app.http;

public class ReportEvent {
    public final RequestReport report;

    public ReportEvent(RequestReport report) {
        this.report = report;
    }
}
