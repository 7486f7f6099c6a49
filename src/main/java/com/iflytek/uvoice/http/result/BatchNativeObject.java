/*
 * An empty class: it declares no fields, methods or base type.
 */
package com.iflytek.uvoice.http.result;

public class BatchNativeObject {
}
