/*
 * Runs batches of downloads on a shared TaskExecutor and turns per-item events from each
 * DownloadTask into batch-level callbacks. start stores, keyed by the batch, its items, one
 * DownloadTask per item and a weak reference to its BatchCallback, then queues the tasks. Item
 * events come back through the ItemListener methods. A progress event reports the batch as a
 * whole. An error reports onError and cancels the whole batch. An item reported through
 * onItemCancel completes the batch once no item has status 0 or 1. Each path that ends a batch
 * removes it from all three maps, and every method that changes the maps holds the instance lock.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.util.Log;

import com.iflytek.commonbizhelper.download.executor.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 下载管理器
 */
public class DownloadManager implements ItemListener {

    private static DownloadManager instance;
    private Executor executor;
    /**
     * The three maps share their keys, so DownloadBatch equals and hashCode decide which batch an
     * event belongs to.
     */
    private HashMap<DownloadBatch, List<DownloadItem>> itemsByTask = new HashMap<DownloadBatch, List<DownloadItem>>();
    private HashMap<DownloadBatch, List<DownloadTask>> runningTasks = new HashMap<DownloadBatch, List<DownloadTask>>();
    /**
     * Weak, so once a caller drops its callback, events for that batch are skipped without notice.
     */
    private HashMap<DownloadBatch, WeakReference<BatchCallback>> listeners = new HashMap<DownloadBatch, WeakReference<BatchCallback>>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
        this.executor = new TaskExecutor(3, true);
        if (this.executor == null) {
            Log.e("dev_tag",
                    "ComDownloadManager: reinit executor...");
            this.executor = new TaskExecutor(3,
                    true);
        }
    }

    /**
     * 取消批量下载任务
     */
    public synchronized void cancel(DownloadBatch tasks) {
        // After the workers are cancelled the batch is forgotten; later events from them find no
        // items or callback, so notifyProgress returns early and onItemCancel has nothing to
        // notify.
        List<DownloadTask> runnings = this.runningTasks.get(tasks);
        if (runnings != null && !runnings.isEmpty()) {
            for (DownloadTask task : runnings) {
                task.cancel();
            }
        }
        this.runningTasks.remove(tasks);
        this.itemsByTask.remove(tasks);
        this.listeners.remove(tasks);
    }

    /**
     * 批量下载
     */
    public synchronized void start(Context context, DownloadBatch tasks, final BatchCallback listener, TaskListener task_listener) {
        List<DownloadItem> temps = tasks.getItems();
        // A batch with null or no items stores nothing, queues nothing and gets no callbacks.
        if (temps != null && !temps.isEmpty()) {
            List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
            this.runningTasks.put(tasks, downloadTasks);
            this.itemsByTask.put(tasks, temps);
            this.listeners.put(tasks, new WeakReference<BatchCallback>(listener));
            // Starting the same batch again replaces its entries, so cancel can then reach only
            // the newest workers.
            for (DownloadItem item : temps) {
                DownloadTask worker = new DownloadTask(context, tasks, item, this,
                        task_listener);
                downloadTasks.add(worker);
                executor.execute(worker);
            }
        }
    }

    private void notifyProgress(DownloadBatch tasks,
                                TaskListener task_listener) {
        List<DownloadItem> tempItems = this.itemsByTask.get(tasks);
        if (tempItems == null || tempItems.isEmpty()) {
            return;
        }
        // current sums the downloaded size of every item in the batch, so each report covers the
        // whole batch, not just the item that triggered it.
        long current = 0, total = 0;
        long tt = 0;
        for (DownloadItem item : tempItems) {
            if (item.getTotalSize() != item.getSize() || tt == 0) {
                tt = item.getTotalSize();
            }
            total += tt;
            current += item.getDownloadedSize();
            tt = item.getTotalSize();
        }

        WeakReference<BatchCallback> wrCallback = this.listeners.get(tasks);
        if (wrCallback != null) {
            BatchCallback listener = wrCallback.get();
            if (listener != null) {
                listener.onProgress(tasks, current, total, task_listener);
            }
        }
    }

    /**
     * Returns true when no item has status 0 or 1, including when the batch is unknown or has no
     * items.
     */
    private boolean canFinish(DownloadBatch tasks) {
        boolean flag = true;
        List<DownloadItem> tempItems = this.itemsByTask.get(tasks);
        if (tempItems != null && !tempItems.isEmpty()) {
            for (DownloadItem dl : tempItems) {
                if (dl.status == 1 || dl.status == 0) {
                    flag = false;
                    break;
                }
            }
        }

        return flag;
    }

    @Override
    public void onItemCancel(DownloadBatch tasks, DownloadItem item, TaskListener task_listener) {
        synchronized (DownloadManager.this) {
            if (canFinish(tasks)) {
                WeakReference<BatchCallback> wrCallback = this.listeners.get(tasks);
                if (wrCallback != null) {
                    BatchCallback listener = wrCallback.get();
                    if (listener != null) {
                        listener.onComplete(tasks, task_listener);
                    }
                }
                this.runningTasks.remove(tasks);
                this.itemsByTask.remove(tasks);
                this.listeners.remove(tasks);
            }
        }
    }

    @Override
    public synchronized void onItemError(DownloadBatch tasks, DownloadItem item, int errorType, TaskListener task_listener) {
        WeakReference<BatchCallback> wrCallback = this.listeners.get(tasks);
        if (wrCallback != null) {
            BatchCallback listener = wrCallback.get();
            if (listener != null) {
                listener.onError(tasks, errorType, task_listener);
            }
        }
        this.cancel(tasks);
    }

    @Override
    public void onItemProgress(DownloadBatch tasks, DownloadItem item, TaskListener task_listener) {
        synchronized (DownloadManager.this) {
            notifyProgress(tasks, task_listener);
        }
    }

    @Override
    public void onItemSuccess(DownloadBatch tasks, DownloadItem item, TaskListener task_listener) {
        synchronized (DownloadManager.this) {
            WeakReference<BatchCallback> wrCallback = this.listeners.get(tasks);
            if (wrCallback != null) {
                BatchCallback listener = wrCallback.get();
                if (listener != null) {
                    listener.onStart(tasks, task_listener);
                }
            }
            notifyProgress(tasks, task_listener);
        }
    }

    /**
     * True while any batch is registered, that is, started and not yet completed, failed or
     * cancelled.
     */
    public boolean hasRunningTasks() {
        return this.runningTasks != null && !this.runningTasks.isEmpty();
    }
}
