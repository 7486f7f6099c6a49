/*
 * Queries the system media store for external audio marked as music, oldest added first, and turns
 * each row into a LocalMusicInfo list for a callback. scan runs the query inline or on a new
 * thread. cancel sets a volatile flag that doScan checks on each row and before each callback, so
 * a cancelled scan reports nothing. A successful scan calls onScanResult and then onScanEnded; a
 * failed one calls onScanError and then onScanEnded.
 */
package com.iflytek.commonbizhelper.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 从系统媒体库查询本地音乐
 */
public class LocalMusicScanner {

    public interface ScanCallback {
        void onScanResult(ArrayList<LocalMusicInfo> results);

        void onScanError(int errno, String errstr);

        void onScanEnded();
    }

    /**
     * Volatile so a cancel made on another thread is seen by the scanning thread.
     */
    private volatile boolean canceled = false;

    /**
     * 扫描本地音乐
     *
     * @param async 为 true 时在后台线程查询
     */
    public void scan(Context context, final ScanCallback callback, boolean async) {
        // Clears any earlier cancel; scans running at the same time share this one flag.
        canceled = false;
        // Only the resolver and the callback are captured by the task, not the passed context.
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doScan(resolver, callback);
            }
        };
        if (async) {
            new Thread(task, "LocalMusicScanner").start();
        } else {
            task.run();
        }
    }

    public void cancel() {
        canceled = true;
    }

    private void doScan(ContentResolver resolver, ScanCallback callback) {
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE};
        Cursor cursor = null;
        try {
            // The selection drops rows whose IS_MUSIC is zero, and the rows are sorted ascending
            // by DATE_ADDED.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.DATE_ADDED);
            ArrayList<LocalMusicInfo> results = new ArrayList<LocalMusicInfo>();
            // A null cursor yields an empty list passed to onScanResult, not an error.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (canceled) {
                        return;
                    }
                    LocalMusicInfo info = new LocalMusicInfo();
                    // Column indices follow the projection order: path, title, artist, duration,
                    // size.
                    info.path = cursor.getString(0);
                    info.title = cursor.getString(1);
                    info.artist = cursor.getString(2);
                    info.duration = cursor.getLong(3);
                    info.size = cursor.getLong(4);
                    results.add(info);
                }
            }
            if (canceled) {
                return;
            }
            if (callback != null) {
                callback.onScanResult(results);
            }
        } catch (Exception e) {
            if (!canceled && callback != null) {
                // The error code is always -1, and the message may be null for exceptions that
                // carry none.
                callback.onScanError(-1, e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after both the success and the error paths; a cancel inside the loop returns
        // before this, and the cursor is still closed by finally.
        if (!canceled && callback != null) {
            callback.onScanEnded();
        }
    }
}
