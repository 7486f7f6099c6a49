/*
 * Resolves an audio URL to a playable source and fills a local file cache. init first sets
 * proxyUrl to the original URL. For http or https URLs with caching on, it then either points
 * proxyUrl at an existing non-empty cached file or starts a background thread that downloads to a
 * .tmp file and renames it into place. The call that starts a download keeps the remote URL; a
 * later init for the same file finds the cached copy. getProxyUrl returns whatever init last set.
 */
package com.iflytek.musicplayer.proxy;

import android.content.Context;
import android.os.Environment;

import com.iflytek.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络音频的本地缓存代理：已缓存时给出本地文件，否则给出原地址并在后台把它缓存下来
 */
public class TtsSynthesizer {

    private String proxyUrl;

    /**
     * @param dir          缓存目录（外部存储根目录下的相对目录，或完整路径）
     * @param url          音频地址
     * @param fileName     缓存文件名，为空时按地址生成
     * @param bufferSize   下载缓冲大小
     * @param connectTimeoutMs 连接超时
     * @param retryDelayMs 未使用
     * @param context      Context
     * @param useCache     是否缓存
     * @param user         未使用
     * @param password     未使用
     * @param debug        未使用
     * @param keepAlive    未使用
     * @param tempDir      临时文件目录
     * @param delay        未使用
     */
    public void init(String dir, String url, String fileName, int bufferSize, int connectTimeoutMs,
                     int retryDelayMs, Context context, boolean useCache, String user, String password,
                     boolean debug, boolean keepAlive, String tempDir, String delay) {
        // Set first, so every early return below leaves the original URL as the result.
        proxyUrl = url;
        // Non-HTTP inputs, such as local paths, pass through unchanged.
        if (StringUtils.isBlank(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        if (!useCache || StringUtils.isBlank(dir)) {
            return;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Relative directories are placed under the external storage root; e.g. "audio" becomes
        // root + "/audio", while "/audio" gets no extra slash.
        if (!dir.startsWith(root)) {
            dir = root + (dir.startsWith("/") ? "" : "/") + dir;
        }
        if (StringUtils.isBlank(fileName)) {
            // The default name is the hex form of the URL's hashCode, so the same URL maps to the
            // same file across calls.
            fileName = Integer.toHexString(url.hashCode());
        }
        File cacheFile = new File(dir, fileName);
        // A zero-length file is treated as absent and is downloaded again.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            proxyUrl = cacheFile.getAbsolutePath();
            return;
        }
        // The temporary file goes in tempDir when one is given, and beside the target otherwise.
        // Its .tmp suffix means the exists check above never sees a partial download.
        File temp = new File(StringUtils.isBlank(tempDir) ? dir : tempDir, fileName + ".tmp");
        // A non-positive buffer size falls back to 1024 bytes.
        startDownload(url, temp, cacheFile, bufferSize > 0 ? bufferSize : 1024, connectTimeoutMs);
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    private void startDownload(final String url, final File temp, final File target,
                               final int bufferSize, final int connectTimeoutMs) {
        // Each call that needs a download starts a new thread named AudioCache, and init returns
        // immediately without waiting for it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connectTimeoutMs > 0) {
                        // Only a positive timeout is applied, and it is raised to at least 5000
                        // ms; e.g. 2000 becomes 5000, while 8000 stays 8000.
                        connection.setConnectTimeout(Math.max(connectTimeoutMs, 5000));
                    }
                    // Any status other than 200 ends without writing files.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    // Creates both parent directories, which differ when tempDir is set.
                    temp.getParentFile().mkdirs();
                    target.getParentFile().mkdirs();
                    in = connection.getInputStream();
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[bufferSize];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    // Closed before the rename so all bytes are written; setting it to null stops
                    // the finally block from closing it again.
                    out.close();
                    out = null;
                    // If the rename fails, the temp copy is removed and the next init downloads
                    // again.
                    if (!temp.renameTo(target)) {
                        temp.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure removes the temp file, so no partial data is left behind.
                    temp.delete();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "AudioCache");
        thread.start();
    }
}
