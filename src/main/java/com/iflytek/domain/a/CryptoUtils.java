/*
 * Wraps standard Java cryptography calls for X.509 certificate loading, AES encryption and RSA
 * encryption. Both AES methods derive a 16-byte key from a string through padKey, so decryptAes
 * only reverses encryptAes when given the same key string. encryptRsa needs a PublicKey, which
 * loadPublicKey can supply by reading a certificate through loadCertificate, and it splits long
 * input into separately encrypted chunks.
 */
package com.iflytek.domain.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Passed to padKey as empty padding, so key bytes not covered by the string stay at Java's
     * default zero.
     */
    public static final byte[] emptyIv = new byte[] {};

    /**
     * 加载公钥
     *
     * @param in
     *            证书输入流
     * @return 公钥信息
     * @throws Exception
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        return loadCertificate(in).getPublicKey();
    }

    /**
     * AES加密
     *
     * @param key
     *            密钥
     * @param data
     *            需要加密的数据
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] encryptAes(String key, byte[] data) throws Exception {
        // The string always becomes exactly 16 bytes, which AES treats as a 128-bit key.
        byte[] paddedKey = padKey(key, emptyIv, 16);
        SecretKey secretKey = new SecretKeySpec(paddedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * Builds a moduleSize-byte array from the key's UTF-8 bytes. Longer keys are cut to their
     * first moduleSize bytes, and shorter ones are followed by padding bytes and then default
     * zeros. Example with moduleSize 16 and empty padding: key "abc" gives 3 key bytes plus 13
     * zero bytes.
     */
    private static byte[] padKey(String key, byte[] padding, int moduleSize) throws UnsupportedEncodingException {
        byte[] padded = new byte[moduleSize];
        byte[] text = key.getBytes("UTF-8");
        System.arraycopy(text, 0, padded, 0, Math.min(padded.length, text.length));
        if (text.length < padded.length) {
            // Copies at most the gap left after the key, so a long padding array cannot overrun
            // the buffer.
            System.arraycopy(padding, 0, padded, text.length, Math.min(padding.length, moduleSize - text.length));
        }
        return padded;
    }

    /**
     * RSA加密
     *
     * @param data
     *            需要加密的数据
     * @param key
     *            公钥
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] encryptRsa(byte[] data, PublicKey key) throws Exception {
        // The transformation follows the key's own algorithm name; for example, a key reporting
        // RSA yields RSA/ECB/PKCS1Padding.
        Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int length = data.length;
        int offset = 0;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Each pass encrypts at most 244 input bytes in its own doFinal call and appends the
        // result. Example: 500 bytes give chunks of 244, 244 and 12, so the output holds three
        // cipher blocks. Empty data skips the loop and returns an empty array.
        while (length - offset > 0) {
            byte[] e = null;
            if (length - offset > 244) {
                e = cipher.doFinal(data, offset, 244);
            } else {
                e = cipher.doFinal(data, offset, length - offset);
            }
            buffer.write(e, 0, e.length);
            // Always steps by 244; on the final short chunk this moves offset past length, which
            // ends the loop.
            offset += 244;
        }
        byte[] encoded = buffer.toByteArray();
        buffer.close();
        return encoded;
    }

    /**
     * 加载证书
     *
     * @param in
     *            证书输入流
     * @return 证书对象
     * @throws Exception
     */
    public static Certificate loadCertificate(InputStream in) throws Exception {
        String type = "X.509";
        CertificateFactory factory = CertificateFactory.getInstance(type);
        return factory.generateCertificate(in);
    }

    /**
     * AES解密
     *
     * @param key
     *            密钥
     * @param data
     *            需要解密的数据
     * @return 解密后的数据
     * @throws Exception
     */
    public static byte[] decryptAes(String key, byte[] data) throws Exception {
        // Must derive the key exactly as encryptAes does, or decrypting its output fails.
        byte[] paddedKey = padKey(key, emptyIv, 16);
        SecretKey secretKey = new SecretKeySpec(paddedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

}
