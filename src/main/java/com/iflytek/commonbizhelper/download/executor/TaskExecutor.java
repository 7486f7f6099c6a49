/*
 * Wraps a fixed-size thread pool behind the plain Executor interface. Each worker thread is named
 * download-N from a shared counter and gets the daemon flag passed to the constructor.
 */
package com.iflytek.commonbizhelper.download.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定大小的下载线程池
 */
public class TaskExecutor implements Executor {

    private final ExecutorService service;

    /**
     * @param poolSize 线程数
     * @param daemon   是否为守护线程
     */
    public TaskExecutor(int poolSize, final boolean daemon) {
        // The factory shares this counter across every thread it creates, so names run download-1,
        // download-2 and so on in creation order.
        final AtomicInteger count = new AtomicInteger();
        service = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "download-" + count.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        // Hands the task to the pool; when all threads are busy it waits in the pool's unbounded
        // queue.
        service.execute(command);
    }
}
