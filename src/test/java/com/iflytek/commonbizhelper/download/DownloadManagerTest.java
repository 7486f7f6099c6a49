/*
 * Drives the DownloadManager singleton with one-item batches on a Robolectric device with mounted
 * external storage, and records the BatchCallback events to check their order and the file left on
 * disk. When the item has a cached temp file, that file's bytes are expected at the destination,
 * with start followed by complete. With no active network and no cached copy, the only event
 * expected is an error with code 3, and no file is left. Callbacks may arrive on another thread,
 * so the recorder keeps a synchronized list and a latch that the test thread waits on.
 */
package com.iflytek.commonbizhelper.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A download batch (background music, fonts, templates, the upgrade package) tells its callback
 * that it started and then that it completed, or that it failed with the item's error code.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The nanoTime suffix keeps each test's destination folder apart from the others. The folder
     * is not created here, so the copy succeeding shows the manager creates it.
     */
    private File dir;

    /** One item whose cached copy, when there is one, is taken instead of the network. */
    private static final class Item extends DownloadItem {
        /**
         * Returned by getTempPath: a real file in the cache test, null in the network test.
         */
        private final String tempPath;

        Item(String url, String fileName, String dir, String tempPath) {
            super("item", url, fileName, dir);
            this.tempPath = tempPath;
        }

        @Override
        public String getTempPath() {
            return tempPath;
        }

        @Override
        public long getSize() {
            return 0;
        }
    }

    /** Records the batch events in the order they come. */
    private static final class Recorder implements BatchCallback {
        /**
         * Synchronized because events may be added on the manager's thread while the test reads
         * them; the test copies the list before comparing.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Released by whichever terminal callback ends the batch; a second terminal event would
         * show only in the events list, not in the await.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void onStart(DownloadBatch task, TaskListener listener) {
            events.add("start");
        }

        @Override
        public void onComplete(DownloadBatch task, TaskListener listener) {
            events.add("complete");
            finished.countDown();
        }

        @Override
        public void onError(DownloadBatch task, int errorType, TaskListener listener) {
            events.add("error " + errorType);
            finished.countDown();
        }

        /**
         * Progress is not recorded, so the list holds only start and terminal events and the order
         * checks stay exact.
         */
        @Override
        public void onProgress(DownloadBatch task, long current, long total, TaskListener listener) {
        }
    }

    @Before
    public void mountStorage() {
        // Marks external storage mounted and registers block statistics for its directory, so any
        // storage check made during a download sees a mounted volume with space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads-" + System.nanoTime());
    }

    /**
     * The singleton list is built once, so every getItems call returns the same one-item list.
     */
    private static DownloadBatch batchOf(final DownloadItem item) {
        return new DownloadBatch() {
            private final List<DownloadItem> items = Collections.singletonList(item);

            @Override
            public List<DownloadItem> getItems() {
                return items;
            }
        };
    }

    @Test
    public void cachedItemIsCopiedAndTheBatchStartsThenCompletes() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached-" + System.nanoTime());
        FileOutputStream out = new FileOutputStream(cached);
        out.write("music".getBytes(StandardCharsets.UTF_8));
        out.close();
        Item item = new Item("http://example.invalid/a.mp3", "a.mp3", dir.getPath() + "/", cached.getPath());
        Recorder recorder = new Recorder();

        DownloadManager.getInstance().start(RuntimeEnvironment.getApplication(), batchOf(item), recorder, null);

        // A false result means neither onComplete nor onError ran within ten seconds.
        assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("start", "complete"), new ArrayList<String>(recorder.events));
        assertEquals("music", new String(Files.readAllBytes(new File(dir, "a.mp3").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutNetworkTheBatchFailsWithTheNetworkErrorCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device report no connection. With a null temp path
        // there is no cached copy to use, and no start event precedes the error.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Item item = new Item("http://example.invalid/b.mp3", "b.mp3", dir.getPath() + "/", null);
        Recorder recorder = new Recorder();

        DownloadManager.getInstance().start(context, batchOf(item), recorder, null);

        assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("error 3"), new ArrayList<String>(recorder.events));
        assertTrue(!new File(dir, "b.mp3").exists());
    }
}
