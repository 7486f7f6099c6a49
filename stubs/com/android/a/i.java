// Replacement for the obfuscated Volley fork (com.android.a), NetworkResponse: status, body, headers and length of a response.
package com.android.a;

import java.util.Collections;
import java.util.Map;

public class i {
    /** HTTP status */
    public final int a;
    /** body (null when it was streamed into the request's sink) */
    public final byte[] b;
    /** response headers */
    public final Map<String, String> c;
    /** content length (-1 when unknown) */
    public final long e;

    public i(int status, byte[] data, Map<String, String> headers, long contentLength) {
        this.a = status;
        this.b = data;
        this.c = headers != null ? headers : Collections.<String, String>emptyMap();
        this.e = contentLength;
    }
}
