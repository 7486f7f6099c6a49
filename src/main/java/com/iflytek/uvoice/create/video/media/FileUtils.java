/*
 * Reads a whole file into a UTF-8 string and writes a string to a file as UTF-8, returning null
 * instead of throwing on blank input or I/O errors.
 */
package com.iflytek.uvoice.create.video.media;

import com.iflytek.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文本文件读写工具
 */
public class FileUtils {

    /**
     * Returns null for a blank path, a missing file or a read error; an empty file gives an empty
     * string.
     */
    public static final String readFileToString(String path) {
        if (StringUtils.isBlank(path)) {
            return null;
        }

        File file = new File(path);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);

            byte[] cache = new byte[2048];
            while (true) {
                // read returns -1 at end of file, ending the loop; chunks of up to 2048 bytes are
                // appended in order.
                int len = is.read(cache);
                if (len > 0) {
                    baos.write(cache, 0, len);
                } else {
                    break;
                }
            }
            return baos.toString("utf-8");
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes nothing when path or content is blank; otherwise replaces any existing content, since
     * the stream is opened without append.
     */
    public static final String writeStringToFile(String path, String content) {
        if (StringUtils.isBlank(path) || StringUtils.isBlank(content)) {
            return null;
        }

        File file = new File(path);

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(content.getBytes("utf-8"));
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
