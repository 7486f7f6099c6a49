// Replacement for the obfuscated Volley fork (com.android.a), VolleyError: a failed request.
package com.android.a;

public class r extends Exception {

    public r() {
    }

    public r(String message) {
        super(message);
    }

    public r(Throwable cause) {
        super(cause);
    }
}
