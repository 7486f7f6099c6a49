/*
 * Sends a POST request described by an HttpTask through Apache HttpClient, trying the addresses
 * from a HostPlan in turn until an attempt succeeds, a stop rule fires or the retries run out.
 * buildTask turns a URL and body into a task. execute stamps the start time and then runs
 * executeWithRetry. That loop builds a fresh client for each attempt, follows redirects itself,
 * maps responses and exceptions to result codes and reports each finished attempt. The task's
 * startTime, written by execute before the loop reads it, drives both the whole-task timeout and
 * the reported timings.
 */
package app.http;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class RequestExecutor {

    /**
     * Wraps the retry loop so no Throwable escapes to the caller: any failure that the loop does
     * not handle itself gives a fresh result with code -19.
     */
    public static HttpResult execute(HttpTask task) {
        HttpResult result;

        try {
            task.startTime = System.currentTimeMillis();
            String startMsg = "doRequest... key:" + task.key;
            Logger.debug();
            result = executeWithRetry(task);
            long totalTimeMs = System.currentTimeMillis() - task.startTime;
            String endMsg = "endRequest... key:" + task.key + "costTime: " + totalTimeMs;
            Logger.debug();
        } catch (Throwable e) {
            result = new HttpResult();
            result.code = -19;
        }
        return result;
    }

    public static HttpTask buildTask(String url, byte[] body) throws RequestException {
        HttpTask task;
        try {
            URL u = new URL(UrlUtils.normalize(url));
            int[] ports = {u.getPort()};
            task = new HttpTask(u.getHost(), ports);
            //平台请求的URL是https
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://")) {
                task.https = true;
            }
            // 可以直接从url中获取请求路径
            task.path = u.getFile();
            task.body = body;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL becomes a RequestException that carries the raw URL.
            throw new RequestException("url format error:" + url);
        }
        return task;
    }

    /**
     * Compares the time of one attempt, measured from that attempt's own start, with a limit: over
     * 6000 ms on a weak network, otherwise over 10000 ms. A true result ends the retry loop.
     */
    private static boolean isTimedOut(long startTime) {
        boolean ret = true;
        if (NetConfig.isWeakNetwork()) {
            ret = System.currentTimeMillis() - startTime > 6000L;
        } else if (NetConfig.isMediumNetwork()) {
            ret = System.currentTimeMillis() - startTime > 10000L;
        } else {
            ret = System.currentTimeMillis() - startTime > 10000L;
        }
        return ret;
    }

    // 依次尝试各个地址，每次尝试后上报；成功、禁止跳转或超时时结束
    private static HttpResult executeWithRetry(HttpTask task) {
        // Replaced at the start of each attempt, so the caller sees only the final attempt's code
        // and data.
        HttpResult result = new HttpResult();
        HostPlan plan = new HostPlan(task);
        List<HostAddress> hostAddresses = plan.hosts;
        String reqSession = plan.sessionId;
        // Every address except the last gets the original Host header; with 3 addresses, indices 0
        // and 1 get it and index 2 does not.
        int originServerCount = hostAddresses.size() - 1;
        int accessServerCount = hostAddresses.size();
        String redirectUrl = "";
        boolean enableJump = false;
        // Measured once, so every report for this task carries the same delay from task start to
        // the first attempt.
        int timeUsed = (int) (System.currentTimeMillis() - task.startTime);
        String contentType = "";
        int originServerRetry = 0;
        boolean timeoutExit = false;
        // retryIndex is advanced only in finally, and not while a redirect is pending, so at most
        // maxRetry + 1 indices are tried, each allowing a run of up to seven redirect replies.
        for (int retryIndex = 0; retryIndex <= task.maxRetry && !timeoutExit; ) {
            long startTime = System.currentTimeMillis();
            result = new HttpResult();
            RequestReport report = new RequestReport();
            report.sessionId = reqSession;
            report.sinceStartMs = timeUsed;
            report.clientIp = plan.clientIp;
            DefaultHttpClient httpclient = null;
            boolean isLastTry = false;
            // isLastTry also becomes true on any 200 reply below, which marks that attempt's
            // report as the final one.
            if (retryIndex == task.maxRetry) {
                isLastTry = true;
            }
            // 出错时记录请求进行到的阶段
            int stage = 2;
            try {
                // The index wraps around the address list: with 3 addresses and maxRetry 4 the
                // attempts use indices 0, 1, 2, 0, 1.
                int currOriginIndex = retryIndex % accessServerCount;
                if (currOriginIndex < originServerCount) {
                    report.hasHostHeader = true;
                    task.addHeader("Host", task.host);
                    task.addHeader("x-tx-host", task.host);
                }
                //按照规定的步骤来获取服务地址，获取当前尝试的地址。
                HostAddress accessServer = hostAddresses.get(currOriginIndex);
                report.host = accessServer;
                report.netType = task.netType;
                report.https = task.https;
                report.maxRetry = task.maxRetry;
                // 总耗时超过任务超时时间后，改用最后一个地址并结束重试
                if (System.currentTimeMillis() - task.startTime > task.timeoutMs) {
                    // Setting timeoutExit makes this the final attempt even if retries remain, and
                    // the report flags it as a forced fallback.
                    accessServer = hostAddresses.get(hostAddresses.size() - 1);
                    timeoutExit = true;
                    report.forcedFallback = true;
                }
                String accessUrl;
                // A pending redirect target is used for exactly one attempt, because it is cleared
                // after use; only a new 3xx reply sets it again.
                if (TextUtils.isEmpty(redirectUrl)) {
                    accessUrl = task.https ? "https://" : "http://";
                    // A port of -1 means none was given, so the URL is left to the scheme's
                    // default port.
                    if (accessServer.port != -1) {
                        accessUrl += accessServer.host + ":" + accessServer.port;
                    } else {
                        accessUrl += accessServer.host;
                    }
                    String path = task.path;
                    // The path is joined with exactly one slash: 'a/b' and '/a/b' both give
                    // '.../a/b', and an empty path leaves only the scheme and host.
                    if (!TextUtils.isEmpty(path)) {
                        if (path.startsWith("/")) {
                            accessUrl += path;
                        } else {
                            accessUrl += "/" + path;
                        }
                    }
                    report.url = accessUrl;
                } else {
                    accessUrl = redirectUrl;
                    report.jumpUrl = redirectUrl;
                    redirectUrl = null;
                }
                stage = 3;
                String retryMsg = "retry:" + retryIndex + ",url:" + accessUrl + ",isJump:" + enableJump + ",accessIP:" + accessServer;
                Logger.trace();

                HttpPost request = new HttpPost(accessUrl);

                // Headers are copied, so the task's own map is only read here.
                Map<String, String> tmpHeaders = new HashMap<String, String>();
                tmpHeaders.putAll(task.headers);

                // Once a redirect has been seen, enableJump stays true for the rest of the task,
                // so all later attempts take the branch below instead of this one.
                if (tmpHeaders.size() > 0 && !enableJump) {
                    for (String key : tmpHeaders.keySet()) {
                        request.setHeader(key, tmpHeaders.get(key));
                    }
                    if (NetConfig.debugMode) {
                        request.setHeader("X-Online-Host", task.host);
                    }
                }
                // Sent on every attempt; the suffix matches report.requestKey, so key 'abc' on
                // attempt 2 sends 'abc-2'.
                request.setHeader("Halley-sdk", "sdk:" + SdkInfo.getVersion() + " key:" + task.key + "-" + retryIndex);
                //处理plan为jump
                if (enableJump) {
                    for (String key : tmpHeaders.keySet()) {
                        if ("Host".equalsIgnoreCase(key)) {
                            continue;
                        }
                        request.setHeader(key, tmpHeaders.get(key));
                    }
                    if (NetConfig.debugMode) {
                        request.setHeader("X-Online-Host", UrlUtils.hostOf(accessUrl));
                    }
                }
                // A null or empty body sends a POST with no entity.
                byte[] data = task.body;
                if (data != null && data.length > 0) {
                    request.setEntity(new ByteArrayEntity(data));
                }
                stage = 4;
                final HttpParams httpParameters = new BasicHttpParams();

                // Automatic redirects are off so that 3xx replies reach the switch below, where
                // the loop follows and counts them itself.
                HttpClientParams.setRedirecting(httpParameters, false);
                // 构建http客户端
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                NetConfig.apply(client);
                // The defaults of 10 s to connect and 20 s to read apply when no network quality
                // check matches; the values are turned into milliseconds below.
                int connectTimeOutSeconds = 10;
                int readDataTimeOutSeconds = 20;
                if (NetConfig.isWeakNetwork()) {
                    connectTimeOutSeconds = 5;
                    readDataTimeOutSeconds = 5;
                } else if (NetConfig.isMediumNetwork()) {
                    connectTimeOutSeconds = 10;
                    readDataTimeOutSeconds = 10;
                } else if (NetConfig.isGoodNetwork()) {
                    connectTimeOutSeconds = 15;
                    readDataTimeOutSeconds = 10;
                }
                //这个值是建立连接的超时时间，单位是毫秒
                client.getParams().setParameter("http.connection.timeout", connectTimeOutSeconds * 1000);
                //这个值是 Socket 等待数据超时时间，单位是毫秒
                client.getParams().setParameter("http.socket.timeout", readDataTimeOutSeconds * 1000);
                // 不自动重试，由外层循环负责重试
                client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                httpclient = client;
                stage = 5;
                // Covers URL, header and client setup for this attempt only.
                report.prepareMs = (int) (System.currentTimeMillis() - startTime);
                long time1 = System.currentTimeMillis();
                HttpResponse response = httpclient.execute(request);

                result.connectMs = (int) (System.currentTimeMillis() - time1);
                stage = 6;
                String connectMsg = "connectTime:" + result.connectMs;
                Logger.trace();
                int httpCode = response.getStatusLine().getStatusCode();
                result.response = response;
                // contentType lives outside the loop, so the latest Content-Type seen is kept
                // across attempts and written into each report.
                if (response != null && response.getFirstHeader("Content-Type") != null) {
                    contentType = response.getFirstHeader("Content-Type").getValue();
                }
                report.connectMs = result.connectMs;
                stage = 7;
                switch (httpCode) {
                    case 200:
                        // With readBody the whole body is read into memory here; otherwise the
                        // stream stays in result.response for the caller.
                        InputStream instream = response.getEntity().getContent();
                        isLastTry = true;
                        stage = 8;
                        if (task.readBody) {
                            int size = 0;
                            byte[] buff;
                            // maxSize is both the buffer size and the size limit.
                            int buffSize = task.maxSize;
                            try {
                                buff = new byte[buffSize];
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                try {
                                    instream.close();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // Returning from inside try still runs finally, so this attempt is
                                // reported and the client is shut down before the caller sees -8.
                                result.code = -8;
                                report.errorMessage = "OutOfMemory buffSize:" + buffSize;
                                report.readSize = buffSize;
                                return result;
                            }
                            long readStartTime = System.currentTimeMillis();
                            int readLen;
                            // read may return fewer bytes than asked, so the loop keeps filling
                            // from the current offset until end of stream or a full buffer.
                            while (size < buffSize && (readLen = instream.read(buff, size, buffSize - size)) != -1) {
                                size += readLen;
                            }
                            stage = 9;
                            result.readMs = (int) (System.currentTimeMillis() - readStartTime);
                            report.readMs = result.readMs;
                            report.readSize = size;
                            // With maxSize 1024, a 1000-byte body gives size 1000 and is copied
                            // out with code 0. A body of 1024 bytes or more stops at size 1024 and
                            // gives -1, after which the loop tries again if retries remain.
                            if (size >= buffSize) {
                                report.errorMessage = "Response data too long,size:" + size;
                                result.code = -1;
                            } else {
                                try {
                                    // Copying into an array of exactly size bytes trims the body
                                    // to its real length.
                                    result.body = new byte[size];
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    try {
                                        instream.close();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    result.code = -8;
                                    report.errorMessage = "OutOfMemory buffSize:" + buffSize;
                                    return result;
                                }
                                System.arraycopy(buff, 0, result.body, 0, size);
                                result.code = 0;
                            }
                            try {
                                instream.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            Logger.debug();
                            result.code = 0;
                        }
                        // Only code 0 returns at once; a too-long body breaks out and lets the
                        // loop retry.
                        if (result.code == 0) {
                            report.state = 0;
                            return result;
                        }
                        break;
                    case 204:
                    // These statuses keep the HTTP code as the result and move on to the next
                    // index.
                    case 408:
                    case 502:
                    case 503:
                    case 504:
                        result.code = httpCode;
                        break;
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        // -21 marks a redirect in progress: finally skips reporting it and keeps
                        // retryIndex unchanged while redirectUrl is set.
                        result.code = -21;
                        stage = 10;
                        // HttpClient matches header names without regard to case, so 'Location' is
                        // found.
                        Header h = response.getFirstHeader("location");
                        if (h != null) {
                            redirectUrl = h.getValue();
                            String jumpMsg = "jumpUrl:" + redirectUrl;
                            Logger.debug();
                        }
                        enableJump = true;
                        report.usedSsl = true;
                        // If a target is given and the task forbids jumps, the method returns -7
                        // at once. With no Location value, the code becomes -6 and redirectUrl is
                        // cleared, so the next attempt rebuilds the URL for the next index.
                        if (!TextUtils.isEmpty(redirectUrl)) {
                            if (!task.allowJump) {
                                Logger.debug();
                                result.code = -7;
                                return result;
                            }
                        } else {
                            result.code = -6;
                            redirectUrl = null;
                        }
                        break;
                    default:
                        result.code = httpCode;
                        break;
                }
            } catch (Exception e3) {
                Logger.error();
                String stack = UrlUtils.describe(e3);
                report.errorType = e3.getClass().getSimpleName();
                report.errorMessage = stage + " " + stack;
                if (NetConfig.isDetailedErrors()) {
                    // The order of the checks matters: HttpHostConnectException is a kind of
                    // SocketException, so it has to be tested before the SocketException branch or
                    // it would get -12.
                    if (e3 instanceof ConnectTimeoutException) {
                        result.code = -10;
                    } else if (e3 instanceof SocketTimeoutException) {
                        result.code = -11;
                    } else if (e3 instanceof NoHttpResponseException) {
                        result.code = -13;
                    } else if (e3 instanceof UnknownHostException) {
                        result.code = -14;
                    } else if (e3 instanceof HttpHostConnectException) {
                        result.code = -15;
                    } else if (e3 instanceof IllegalArgumentException) {
                        result.code = -16;
                    } else if (e3 instanceof IllegalStateException) {
                        result.code = -22;
                    } else if (e3 instanceof SocketException) {
                        result.code = -12;
                    } else {
                        result.code = -3;
                    }
                } else {
                    result.code = -4;
                }
                // This runs after the mapping and overrides it: for example, a SocketException
                // whose description mentions Permission gives -18 instead of -12.
                if (report.errorMessage.contains("Permission")) {
                    result.code = -18;
                }
            } catch (Throwable e4) {
                // 其它错误不单独处理，直接进入上报
            } finally {
                // Runs after every attempt, including the early returns inside try, so reporting,
                // client shutdown and the stop checks apply to each attempt.
                report.requestKey = task.key + "-" + retryIndex;
                report.retryIndex = retryIndex;
                // 跳转时在当前地址上继续请求，连续跳转超过6次后换下一个地址
                if (TextUtils.isEmpty(redirectUrl)) {
                    retryIndex++;
                    originServerRetry = 0;
                } else {
                    // Each consecutive redirect raises the counter; the seventh takes it to 7,
                    // moves to the next index and turns -21 into -5, which is then reported.
                    originServerRetry++;
                    if (originServerRetry > 6) {
                        retryIndex++;
                        originServerRetry = 0;
                        result.code = -5;
                    }
                }
                //如果设置了sdkKey并且返回码不为重定向
                if (!TextUtils.isEmpty(SdkInfo.getSdkKey()) && result.code != -21) {
                    // Attempts still at -21 are not reported, so a redirect chain shows up only
                    // through the attempt that ends it.
                    result.totalMs = (int) (System.currentTimeMillis() - task.startTime);
                    report.resultCode = result.code;
                    report.contentType = contentType;
                    report.totalMs = result.totalMs;
                    report.elapsedMs = (int) (System.currentTimeMillis() - startTime);
                    report.jumpUrl = redirectUrl;
                    if (task.body != null) {
                        report.bodySize = task.body.length;
                    } else {
                        report.bodySize = 0;
                    }
                    report.isLast = isLastTry;
                    // state 1 marks a failed final attempt; state 0 is set earlier, and only on
                    // success.
                    if (isLastTry && report.resultCode != 0) {
                        report.state = 1;
                    }
                    report.tag = task.tag;
                    // Errors while reporting are printed and swallowed, so they cannot change the
                    // result or stop the loop.
                    try {
                        ReportManager.getInstance().report(new ReportEvent(report));
                        task.attachReport(report);
                        String host = report.host.host;
                        report.toString();
                        String requestKey = report.requestKey;
                        report.toString();
                        Logger.debug();
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
                // The connection manager stays open only after a success whose body was not read
                // here, so the stream held in result.response can still be read.
                if (httpclient != null && (task.readBody || result.code != 0)) {
                    httpclient.getConnectionManager().shutdown();
                }

                // Uses this attempt's own start rather than the task's, so one slow attempt ends
                // the loop even when the task timeout has not passed.
                boolean requestTimeout = isTimedOut(startTime);
                // A return here ends the method whatever the loop condition says.
                if (result.code == -4 || result.code == -17 || requestTimeout) {
                    return result;
                }
            }
        }
        // Reached when the retries run out or after a forced fallback attempt; the result is that
        // of the last attempt.
        return result;
    }
}
