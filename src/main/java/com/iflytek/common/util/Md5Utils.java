/*
 * Computes MD5 digests as lowercase hex. md5Hex hashes a byte array, and md5 hashes a string's
 * UTF-8 bytes through md5Hex. fileMd5 streams a file in 8 KB chunks and formats the digest with
 * toHex. On failure, md5Hex and md5 return an empty string, while fileMd5 returns null.
 */
package com.iflytek.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{

    public static String md5Hex(byte[] content)
    {
        String hexValue = "";
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Only NoSuchAlgorithmException is caught, so a null array is not handled here.
            messageDigest.update(content);
            byte[] resultBytes = messageDigest.digest();

            StringBuffer md5StrBuff = new StringBuffer("");
            for(int i = 0; i < resultBytes.length; i++)
            {
                // 每个字节用16进制表示，需要2个字符
                int value = resultBytes[i];
                if(value < 0)
                {
                    // Adding 256 maps a signed byte into 0..255, so -1 becomes 255 and prints as
                    // "ff".
                    value += 256;
                }

                // 字节数组中有负数转换时，应加上256。
                if(value < 16)
                {
                    // 若不足两位，则前面补0
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(value));
            }

            hexValue = md5StrBuff.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            System.out.println(e);
        }

        return hexValue.toLowerCase();

    }

    /**
     * 字符串(UTF-8)的 MD5，小写16进制
     */
    public static String md5(String text)
    {
        if(text == null)
        {
            return "";
        }
        try
        {
            // getBytes with a charset name declares UnsupportedEncodingException, a subclass of
            // IOException, which is why that type is caught.
            return md5Hex(text.getBytes("UTF-8"));
        }
        catch(IOException e)
        {
            return "";
        }
    }

    /**
     * 文件内容的 MD5，小写16进制；文件不可读时返回 null
     */
    public static String fileMd5(String path)
    {
        InputStream in = null;
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while((len = in.read(buffer)) > 0)
            {
                messageDigest.update(buffer, 0, len);
            }
            // The 16-byte digest becomes 32 hex characters.
            return toHex(messageDigest.digest());
        }
        catch(Exception e)
        {
            // Any failure, such as a missing file or a null path, yields null.
            return null;
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                }
            }
        }
    }

    private static String toHex(byte[] resultBytes)
    {
        StringBuffer md5StrBuff = new StringBuffer("");
        for(int i = 0; i < resultBytes.length; i++)
        {
            // Masking with 0xff gives the same 0..255 value as the +256 step in md5Hex; 0x0a
            // prints as "0a" after padding.
            int value = resultBytes[i] & 0xff;
            if(value < 16)
            {
                md5StrBuff.append("0");
            }
            md5StrBuff.append(Integer.toHexString(value));
        }
        return md5StrBuff.toString();
    }

}
