// Replacement for the obfuscated Volley fork (com.android.a): the error of a request whose connection or read timed out.
package com.android.a;

public class TimeoutError extends r {

    public TimeoutError() {
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
