package com.iflytek.payment.task;

/**
 * A test's own say over what the Alipay stand-in reports to the app (it reports FAILED on its own): e.g. that
 * the user paid in Alipay, which the app must then check with the server. Lasts until reset.
 */
public final class AlipayOutcome {

    private AlipayOutcome() {
    }

    /** Every Alipay task ends with this status. */
    public static void reports(TaskResult.Status status) {
        // The status holds for every Alipay task until reset() is called.
        TaskRunner.setResultForTest(status);
    }

    /** Back to the stand-in's own answer (FAILED). */
    public static void reset() {
        // null means no override.
        TaskRunner.setResultForTest(null);
    }
}
