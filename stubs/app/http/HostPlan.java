// Stand-in for an internal of the Tencent Halley transport SDK, with only what app.http.RequestExecutor uses: the hosts to try for a task; here only the task's own host.
package app.http;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HostPlan {
    public List<HostAddress> hosts = new ArrayList<HostAddress>();
    public String sessionId;
    public String clientIp;

    public HostPlan(HttpTask task) {
        int port = task.ports != null && task.ports.length > 0 ? task.ports[0] : -1;
        hosts.add(new HostAddress(task.host, port));
        sessionId = UUID.randomUUID().toString();
        clientIp = "";
    }
}
