package com.iflytek.uvoice.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{

    public static String md5Hex(byte[] content)
    {
        String hexValue = "";
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content);
            byte[] resultBytes = messageDigest.digest();

            StringBuffer md5StrBuff = new StringBuffer("");
            for(int i = 0; i < resultBytes.length; i++)
            {
                // 每个字节用16进制表示，需要2个字符
                int value = resultBytes[i];
                if(value < 0)
                {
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

}
