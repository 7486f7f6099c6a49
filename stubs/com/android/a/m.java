// Replacement for the obfuscated Volley fork (com.android.a), Response: a parsed result or an error.
package com.android.a;

public class m<T> {

    /** ErrorListener */
    public interface a_2 {
        void a(r error);
    }

    /** sink a download streams its body into */
    public interface c_2 {
        void open(boolean append);

        /** @return 200 to go on, 100 on a write error */
        int writeChunk(byte[] buffer, long numRead, long contentLength);

        void close();
    }

    final T result;
    final Object cacheEntry;
    final r error;

    private m(T result, Object cacheEntry, r error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> m<T> a(T result, Object cacheEntry) {
        return new m<T>(result, cacheEntry, null);
    }

    public static <T> m<T> a(r error) {
        return new m<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
