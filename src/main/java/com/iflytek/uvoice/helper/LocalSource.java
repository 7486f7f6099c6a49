/*
 * Streams a local file to the listener in chunks on a background thread. startFile opens the file
 * and starts a thread running run(), which reads into the inherited buffer, passes each chunk to
 * emitData and then sleeps interval milliseconds. stop() sets the shared finished flag and closes
 * the stream, and the loop checks both before each read. When the loop ends, emitCompleted is
 * called unless a read threw, in which case emitProgress(-1) reports the failure.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地文件提供者
 */
public class LocalSource extends SynthesisSource implements Runnable {

    public LocalSource(Context context, SourceListener listener, int bufferSize, SynthInfo info) {
        super(context, listener, bufferSize, info);
        index = 1;
    }

    private FileInputStream fileStream;

    private Thread readerThread;

    /**
     * Pause in milliseconds after each chunk, read on every pass; with the default 100, a file
     * read in 10 chunks takes about one second to deliver.
     */
    private int interval = 100;

    private void closeStream() {
        try {
            if (fileStream != null) {
                fileStream.close();
                fileStream = null;
            }
        } catch (IOException e) {

        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void startFile(String path) {
        try {
            File file = new File(path);

            // A missing file, or any exception while opening it, is reported as emitProgress(-1)
            // and no thread is started.
            if (file.exists()) {
                fileStream = new FileInputStream(file);
                // Reset before the thread starts so the loop's first check does not exit at once
                // after an earlier stop().
                this.finished = false;
                readerThread = new Thread(this);
                readerThread.start();
            } else {
                emitProgress(-1);
            }
        } catch (Exception e) {
            emitProgress(-1);
        }
    }

    @Override
    public void stop() {
        this.finished = true;
        closeStream();
    }

    @Override
    public boolean isFinished() {
        return fileStream != null;
    }

    @Override
    public void run() {
        int bytes;

        boolean isError = false;

        do {
            if (finished) {
                break;
            } else if (Thread.interrupted()) {
                break;
            }

            if (fileStream != null) {

                try {
                    bytes = fileStream.read(buffer);

                    if (bytes != -1) {
                        emitData(buffer, bytes);
                    } else {
                        break;
                    }

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    isError = true;
                    e.printStackTrace();
                    break;
                }
            } else {
                break;
            }
        } while (true);
        // Runs whether the loop ended on end of file, stop, interrupt or read error, so the file
        // is released in each case.
        closeStream();

        if (isError) {
            emitProgress(-1);
        } else {
            emitCompleted();
        }
    }
}
