// Replacement for the obfuscated Volley fork (com.android.a), AuthFailureError: thrown while a request builds its body.
package com.android.a;

public class a_2 extends r {

    public a_2() {
    }

    public a_2(String message) {
        super(message);
    }
}
