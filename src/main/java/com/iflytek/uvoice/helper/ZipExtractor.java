/*
 * Unpacks every entry of a zip archive into an output directory, creating folders as needed and
 * copying file entries in 1 KB chunks. Each entry path goes through resolveEntryFile, which
 * rejects names that resolve outside the output directory. Any I/O failure stops extraction and is
 * rethrown as a new IOException carrying the original message text; files already written stay in
 * place.
 */
package com.iflytek.uvoice.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip解压操作类
 */
public class ZipExtractor {
    /**
     * unzip 解压缩,zipFilePath zip源文件路径
     */
    public static void unzip(String zipFilePath, String outDirPath) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            Enumeration<?> entries = zipFile.entries();

            File outFilePath = new File(outDirPath);
            outFilePath.mkdirs();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream inStream = null;
                FileOutputStream out = null;
                try {
                    // 如果是文件夹，就创建个文件夹
                    if (entry.isDirectory()) {
                        String name = entry.getName();
                        // Drops the trailing separator of a directory entry, so "img/" becomes
                        // "img".
                        name = name.substring(0, name.length() - 1);
                        File folder = resolveEntryFile(outDirPath, name);
                        folder.mkdirs();
                    } else {
                        // Parent folders are created for both backslash and slash separators, so
                        // "a\b.txt" and "a/b.txt" each get folder "a" before the file is opened.
                        int index = zipEntryName.lastIndexOf("\\");
                        if (index != -1) {
                             resolveEntryFile(outDirPath, zipEntryName.substring(0, index)).mkdirs();
                        }
                        index = zipEntryName.lastIndexOf("/");
                        if (index != -1) {
                            resolveEntryFile(outDirPath, zipEntryName.substring(0, index)).mkdirs();
                        }

                        // 真正的解压，将zip中的条目写入文件
                        File outFile = resolveEntryFile(outDirPath, entry.getName());
                        inStream = zipFile.getInputStream(entry);
                        out = new FileOutputStream(outFile);
                        int c;
                        byte[] buf = new byte[1024];
                        while ((c = inStream.read(buf)) != -1) {
                            out.write(buf, 0, c);
                        }
                        // 刷新一下
                        out.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The outer catch wraps this exception again, so the message carries the
                    // prefix twice.
                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    // Both streams are closed after every entry, on success or failure; close
                    // errors are ignored so they cannot replace the exception being thrown.
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {

                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("解压失败：" + e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * 根据条目名称得到输出目录下的文件，条目必须位于输出目录之内
     */
    private static File resolveEntryFile(String outDirPath, String name) throws IOException {
        // Canonical paths resolve ".." and "." segments, so a name like "../x" ends up beside the
        // output directory and fails the prefix test below.
        String base = new File(outDirPath + File.separator).getCanonicalPath();
        File target = new File(outDirPath + File.separator + name);
        String path = target.getCanonicalPath();
        // Appending the separator stops a sibling such as "/out2" from matching base "/out"; a
        // path equal to the base itself is still accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }
}
