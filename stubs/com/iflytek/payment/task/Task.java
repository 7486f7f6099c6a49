// Stand-in for the payment task library: the base of a payment task.
package com.iflytek.payment.task;

public abstract class Task {
}
