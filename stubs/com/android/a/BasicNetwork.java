// Replacement for the obfuscated Volley fork (com.android.a): the fork's own connection (HttpURLConnection).
// A request with a sink (a download) has its body streamed into the sink; other bodies are read into the response.
package com.android.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one request over HttpURLConnection and returns any status as a response, whereas Volley's
 * BasicNetwork throws an error for a status outside 200 to 299; a request with a sink and status
 * 200 or 206 has its body streamed into the sink.
 */
public class BasicNetwork implements Network {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;

    @Override
    public i performRequest(k<?> request) throws r {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.f()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getMethod() == 1) {
                connection.setRequestMethod("POST");
                byte[] body = request.t();
                connection.setRequestProperty("Content-Type", request.s());
                if (body != null) {
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int status = connection.getResponseCode();
            if (status == -1) {
                throw new IOException("no valid response");
            }
            long length = connection.getContentLengthLong();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            m.c_2 sink = request.getSink();
            if (sink != null && (status == 200 || status == 206)) {
                stream(in, sink, status == 206, length, request);
                return new i(status, null, headers, length);
            }
            byte[] data = read(in);
            return new i(status, data, headers, length >= 0 ? length : data.length);
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (r e) {
            throw e;
        } catch (IOException e) {
            throw new r(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void stream(InputStream in, m.c_2 sink, boolean append, long length, k<?> request) throws IOException, r {
        sink.open(append);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (request.isCanceled()) {
                    break;
                }
                if (sink.writeChunk(buffer, n, length) != 200) {
                    throw new r("write failed");
                }
            }
        } finally {
            in.close();
            sink.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
