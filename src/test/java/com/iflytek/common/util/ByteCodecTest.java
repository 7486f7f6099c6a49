package com.iflytek.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The encrypted request body travels as one line of Base64 and is decoded back to the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class ByteCodecTest {

    @Test
    public void bodyIsOneLineOfBase64AndDecodesBack() throws Exception {
        byte[] body = new byte[300];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }

        String encoded = ByteCodec.encode(body);

        // A line break in the Base64 would change the body text, so the result must equal the JDK
        // basic encoder's output, which never wraps.
        assertFalse(encoded.contains("\n"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(body), encoded);
        // decode takes bytes, here the UTF-8 bytes of the encoded text.
        assertArrayEquals(body, ByteCodec.decode(encoded.getBytes("utf-8")));
    }
}
