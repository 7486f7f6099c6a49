/*
 * Stand-in for the app's API server (part of ApiServer): the wire protocol as the app's
 * request classes write it. RSA key exchange (ExchangeRequest), AES data of the multipart POST
 * (BaseRequest, CryptoUtils, SessionToken), the request sign, and the {status, message, salt, body}
 * answer that ResponseParser reads.
 */
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

final class Protocol {

    /** RSA block size of the 2048-bit key (ExchangeRequest encrypts 244-byte chunks into 256-byte blocks). */
    private static final int RSA_BLOCK = 256;

    private final PrivateKey privateKey;

    Protocol(String privateKeyPath) throws Exception {
        byte[] der = Files.readAllBytes(Paths.get(privateKeyPath));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** What the app's exchange request carries: its AES key, its appid. */
    static final class Exchange {
        String aesKey;
        String appId;
    }

    /**
     * Reads the body of the "exchange" request:
     * RSA( key(16) | len(appid) | appid | uuid | AES(key, uuid) ).
     */
    Exchange readExchange(byte[] body) throws Exception {
        if (body == null || body.length == 0 || body.length % RSA_BLOCK != 0) {
            throw new IllegalArgumentException("exchange body of " + (body == null ? 0 : body.length) + " bytes");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int offset = 0; offset < body.length; offset += RSA_BLOCK) {
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            plain.write(cipher.doFinal(body, offset, RSA_BLOCK));
        }
        byte[] data = plain.toByteArray();
        Exchange exchange = new Exchange();
        exchange.aesKey = new String(data, 0, 16, StandardCharsets.UTF_8);
        int appIdLength = data[16] & 0xff;
        exchange.appId = new String(data, 17, appIdLength, StandardCharsets.UTF_8);
        int rest = 17 + appIdLength;
        // uuid (32 hex chars) followed by AES(key, uuid): the client proves it holds the key
        byte[] uuid = Arrays.copyOfRange(data, rest, rest + 32);
        byte[] sealed = Arrays.copyOfRange(data, rest + 32, data.length);
        if (!Arrays.equals(uuid, decryptAes(exchange.aesKey, sealed))) {
            throw new IllegalArgumentException("exchange proof does not match its key");
        }
        return exchange;
    }

    /** The 16-byte AES key as CryptoUtils.padKey makes it (zero-padded, cut at 16). */
    private static SecretKeySpec aesKey(String key) {
        byte[] padded = new byte[16];
        byte[] text = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, padded, 0, Math.min(16, text.length));
        return new SecretKeySpec(padded, "AES");
    }

    static byte[] encryptAes(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
        return cipher.doFinal(data);
    }

    static byte[] decryptAes(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
        return cipher.doFinal(data);
    }

    /** data field of the POST: Base64 (no wrap) of AES(key, json), as ByteCodec writes it. */
    static String decryptData(String key, String data) throws Exception {
        return new String(decryptAes(key, Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
    }

    static String encryptData(String key, String json) throws Exception {
        return Base64.getEncoder().encodeToString(encryptAes(key, json.getBytes(StandardCharsets.UTF_8)));
    }

    /** md5(method + time + data + salt + version + appid), lower-case hex, as BaseRequest signs. */
    static String sign(String method, String time, String data, String salt, String version, String appId) {
        return md5(method + time + data + salt + version + appId);
    }

    static String md5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer ResponseParser reads; body is a string (JSON text, or its encrypted form). */
    static String envelope(String status, String message, String salt, String body) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", status);
        answer.put("message", message == null ? "" : message);
        answer.put("salt", salt == null ? "" : salt);
        if (body != null) {
            answer.put("body", body);
        }
        return answer.toJSONString();
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String fileName;
        byte[] content;

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body (as httpmime's MultipartEntityBuilder writes it) into its parts (by name). */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String boundary = null;
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.startsWith("boundary=")) {
                boundary = item.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            throw new IOException("multipart without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            Part part = readPart(body, start, end);
            if (part != null && part.name != null) {
                // a field sent twice is read as a servlet's getParameter reads it: the first one counts
                parts.putIfAbsent(part.name, part);
            }
            position = next;
        }
        return parts;
    }

    private static Part readPart(byte[] body, int start, int end) {
        byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, separator, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            separator = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, separator, start);
            if (headerEnd < 0 || headerEnd > end) {
                return null;
            }
        }
        contentStart = headerEnd + separator.length;
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        Part part = new Part();
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                part.name = attribute(line, "name");
                part.fileName = attribute(line, "filename");
            }
        }
        part.content = Arrays.copyOfRange(body, contentStart, Math.max(contentStart, end));
        return part;
    }

    private static String attribute(String header, String name) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.startsWith(name + "=")) {
                String value = item.substring(name.length() + 1);
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] body, int position) {
        if (position < body.length && body[position] == '\r') {
            position++;
        }
        if (position < body.length && body[position] == '\n') {
            position++;
        }
        return position;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
