package com.iflytek.common.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.system.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The crash handler the Application installs writes an uncaught exception to the log folder, as LogWriter writes.
 * Runs in a sandbox of its own (the instrumented package sets it apart), as in a fresh process: Robolectric keeps
 * static state, such as the installed crash handler, between the tests of one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.iflytek.common.util.log")
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheExceptionLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing here installs the handler; it must already be the default one the Application
        // set up.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // The exception is thrown on a separate thread so that it reaches the default handler;
        // thrown on the test thread it would fail the test instead.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("synthesis worker failed");
        }, "worker");
        worker.start();
        // The handler runs on the dying worker thread, so join returns only after the log has been
        // written.
        worker.join();

        File[] logs = StoragePaths.getCacheFile(app, "Log").listFiles((dir, name) -> name.startsWith("exception@"));
        assertNotNull(logs);
        // Exactly one file, which needs a log folder no earlier test wrote into.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".log"));
        String written = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("java.lang.IllegalStateException: synthesis worker failed"));
        // The stack trace is written and not only the message: the test class appears in its
        // frames.
        assertTrue(written, written.contains("CrashHandlerTest"));
    }
}
