// Replacement for the obfuscated Volley fork (com.android.a), Network: performs one request and returns its response.
package com.android.a;

public interface Network {

    i performRequest(k<?> request) throws r;
}
