/*
 * Holds a single action type number and no base result fields.
 */
package com.iflytek.uvoice.http.result;

public class BatchMaResult {
    public int action_type;
}
