/*
 * Creates streaming sources that read a local file or an http(s) address on their own background
 * thread and push chunks to the callback. open only records the settings and starts the thread.
 * run opens the stream, reports length, start and source name, reads until end or close, then
 * reports end or error. close sets a volatile flag, interrupts the thread and closes the stream;
 * the flag stops end or error reports after an intentional close.
 */
package com.iflytek.musicplayer.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按地址创建数据源：本地文件或 http(s) 地址
 */
public class DataSourceFactory {

    private static DataSourceFactory instance;

    /**
     * Lazily creates the shared factory; synchronized so concurrent first calls get the same
     * instance.
     */
    public static synchronized DataSourceFactory getInstance() {
        if (instance == null) {
            instance = new DataSourceFactory();
        }
        return instance;
    }

    /**
     * @return 地址为空时返回null
     */
    public DataSource2 create(String path) {
        // Any non-empty path yields a new source; the path is only checked when the thread opens
        // it.
        if (path == null || path.length() == 0) {
            return null;
        }
        return new StreamSource();
    }

    /**
     * 在后台线程中读取文件或网络数据，分块推给回调
     */
    private static class StreamSource extends DataSource2 implements Runnable {

        private String path;
        private int chunkSize;
        private volatile boolean closed = false;
        private Thread thread;
        private InputStream input;
        private HttpURLConnection connection;

        @Override
        public void open(String path, int chunkSize, boolean cache) throws IOException {
            this.path = path;
            // A non-positive chunk size falls back to 4096 bytes, which sizes the read buffer in
            // run.
            this.chunkSize = chunkSize > 0 ? chunkSize : 4096;
            closed = false;
            thread = new Thread(this, "DataSource");
            thread.start();
        }

        private InputStream openStream() throws IOException {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                // Any status other than 200 throws, which run turns into an error report.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("http status " + connection.getResponseCode());
                }
                // getContentLength gives -1 when the length is unknown, so the length is reported
                // only when it is positive.
                long length = connection.getContentLength();
                if (length > 0 && callback != null) {
                    callback.onLength(length);
                }
                return connection.getInputStream();
            }
            String filePath = path.startsWith("file://") ? path.substring(7) : path;
            File file = new File(filePath);
            if (callback != null) {
                callback.onLength(file.length());
            }
            return new FileInputStream(file);
        }

        @Override
        public void run() {
            try {
                InputStream in = openStream();
                input = in;
                if (listener != null) {
                    listener.onStart();
                }
                if (callback != null) {
                    callback.onSourceOpened(path);
                }
                byte[] buffer = new byte[chunkSize];
                int count;
                // Every read reuses the same buffer, so receivers must copy the data before
                // returning, as the callback contract says.
                while (!closed && (count = in.read(buffer)) != -1) {
                    if (count > 0 && callback != null) {
                        callback.onDataReceived(buffer, count);
                    }
                }
                // Closing the stream from close can end or break the read; checking closed keeps
                // that from being reported as end of stream or as a network error.
                if (!closed && listener != null) {
                    listener.onStreamEnd();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!closed && errorListener != null) {
                    errorListener.onNetworkError(0);
                }
            } finally {
                closeInput();
            }
        }

        /**
         * Synchronized, and nulls each field after closing it, so run's finally block and close
         * can both call it without closing anything twice.
         */
        private synchronized void closeInput() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                input = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        @Override
        public void close() throws IOException {
            // A second close returns early, so onStop fires at most once per open.
            if (closed) {
                return;
            }
            closed = true;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            closeInput();
            if (listener != null) {
                listener.onStop();
            }
        }
    }
}
