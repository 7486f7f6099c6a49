// Replacement for the obfuscated Volley fork (com.android.a.b), HttpHeaderParser: this replacement keeps no response cache, so there is no cache entry.
package com.android.a.b;

import com.android.a.i;

public class e_2 {

    public static Object a(i response) {
        // Always null here, unlike Volley, which builds a cache entry from the response headers.
        return null;
    }
}
