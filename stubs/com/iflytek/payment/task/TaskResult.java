// Stand-in for the payment task library: the outcome of a payment task.
package com.iflytek.payment.task;

public class TaskResult<T extends Task> {

    public enum Status {
        SUCCESS, CANCEl, FAILED
    }

    private final Status status;
    private final T task;

    public TaskResult(Status status, T task) {
        this.status = status;
        this.task = task;
    }

    public Status getStatus() {
        return status;
    }
}
