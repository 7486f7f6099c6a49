/*
 * Checks CryptoUtils' AES against the JDK's AES/ECB/PKCS5Padding using a key built by hand. UTF-8
 * key bytes shorter than 16 are padded with zero bytes and longer ones are cut to 16, and
 * decryptAes reverses encryptAes.
 */
package com.iflytek.domain.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilsTest {

    /**
     * The reference encryption uses the key bytes as given, so each expected key must already be
     * exactly 16 bytes.
     */
    private static byte[] aes(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    @Test
    public void shortKeyIsPaddedWithZerosToSixteenBytes() throws Exception {
        byte[] data = "{\"user_id\":\"42\"}".getBytes(StandardCharsets.UTF_8);
        byte[] key = Arrays.copyOf("10086".getBytes(StandardCharsets.UTF_8), 16);
        byte[] sealed = CryptoUtils.encryptAes("10086", data);
        assertArrayEquals(aes(key, data), sealed);
        assertArrayEquals(data, CryptoUtils.decryptAes("10086", sealed));
    }

    @Test
    public void longKeyIsCutToSixteenBytes() throws Exception {
        byte[] data = "body".getBytes(StandardCharsets.UTF_8);
        String longKey = "0123456789abcdefXYZ";
        byte[] sealed = CryptoUtils.encryptAes(longKey, data);
        assertArrayEquals(aes("0123456789abcdef".getBytes(StandardCharsets.UTF_8), data), sealed);
        assertArrayEquals(data, CryptoUtils.decryptAes("0123456789abcdef", sealed));
        // Changing the 16th character changes the output, so all 16 bytes are used while "XYZ"
        // beyond them is ignored.
        assertFalse(Arrays.equals(sealed, CryptoUtils.encryptAes("0123456789abcdeX", data)));
    }
}
