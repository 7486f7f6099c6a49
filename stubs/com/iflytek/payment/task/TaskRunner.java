// Stand-in for the payment task library (Alipay): no payment is made. Every task ends FAILED (unpaid), reported on
// the main thread. Only a test may choose another outcome, through the package-private setResultForTest.
package com.iflytek.payment.task;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner<T extends Task> {

    public interface TaskProvider {
        Task createTask();
    }

    public interface TaskListener<T extends Task> {
        void onResult(TaskResult<T> result);
    }

    private static TaskResult.Status resultForTest = null;

    /**
     * 仅供测试：设置之后所有任务的结果，null 恢复为 FAILED
     */
    static void setResultForTest(TaskResult.Status status) {
        resultForTest = status;
    }

    @SuppressWarnings("unchecked")
    public void execute(PayContext context, TaskProvider provider, final TaskListener<T> listener) {
        final T task = provider != null ? (T) provider.createTask() : null;
        final TaskResult.Status status = resultForTest != null ? resultForTest : TaskResult.Status.FAILED;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new TaskResult<T>(status, task));
            }
        });
    }
}
