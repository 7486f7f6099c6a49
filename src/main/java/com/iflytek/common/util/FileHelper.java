/*
 * File utilities built on java.io.File that report most failures through a false, null or 0
 * result; copyFile(String, String) is the variant that throws instead. Every copy goes through
 * copyContent, which creates missing parent directories and streams 8 KB blocks. Moves and renames
 * try File.renameTo first and fall back to copying and then deleting the source. The intent
 * helpers pass files to other apps as URIs built by FileUriUtils.
 */
package com.iflytek.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具(不抛异常，失败时返回 false/null)
 *
 */
public class FileHelper {

    public static boolean exists(String path) {
        // exists accepts both files and directories, fileExists accepts only regular files, and
        // dirExists accepts only directories.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    public static boolean dirExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * 删除文件或目录(目录递归删除)
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false for directories and missing paths and leaves them in place.
        return file.isFile() && file.delete();
    }

    public static void deleteFileQuietly(String path) {
        try {
            // This wrapper also swallows runtime exceptions such as SecurityException.
            deleteFile(path);
        } catch (Exception e) {
        }
    }

    public static boolean deleteDir(String path) {
        return delete(path);
    }

    public static boolean deleteDirectory(String path) {
        return delete(path);
    }

    private static boolean deleteRecursively(File file) {
        // Deletion is depth-first: children go before their directory, because File.delete only
        // removes empty directories. The children's results are not returned, so the result
        // reflects only the top-level delete, which fails if any child remains.
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 复制文件，失败时抛出异常
     */
    public static void copyFile(String src, String dst) throws IOException {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            // Unlike the File overloads, this variant throws on failure and overwrites dst without
            // any check.
            throw new IOException("empty path");
        }
        copyContent(new File(src), new File(dst));
    }

    public static boolean copyFile(File src, File dst) {
        return copyFile(src, dst, false, true);
    }

    public static boolean copy(File src, File dst) {
        return copyFile(src, dst);
    }

    /**
     * 复制文件
     *
     * @param deleteSource 复制成功后删除源文件
     * @param overwrite    目标已存在时覆盖
     */
    public static boolean copyFile(File src, File dst, boolean deleteSource, boolean overwrite) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        // When overwrite is false, an existing dst is left untouched and the method returns false.
        if (dst.exists() && !overwrite) {
            return false;
        }
        try {
            copyContent(src, dst);
        } catch (IOException e) {
            // Removes the partial target; when overwrite is true, any earlier content of dst is
            // already lost by this point.
            dst.delete();
            return false;
        }
        if (deleteSource) {
            // The source is deleted only after a complete copy, and the result of that delete is
            // ignored.
            src.delete();
        }
        return true;
    }

    private static void copyContent(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        // If the directories cannot be created, opening the output stream throws
        // FileNotFoundException, which is an IOException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Closing in finally releases both streams on every path, and any close errors are
            // ignored.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 把文件移到 dir 目录下并命名为 fileName，返回新文件，失败返回 null
     */
    public static File moveFile(File src, String dir, String fileName) {
        if (src == null || !src.exists() || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File dst = new File(dirFile, fileName);
        // Moving a file onto itself returns it unchanged, because the delete below would otherwise
        // destroy the source.
        if (dst.getAbsolutePath().equals(src.getAbsolutePath())) {
            return dst;
        }
        if (dst.exists()) {
            dst.delete();
        }
        if (src.renameTo(dst)) {
            return dst;
        }
        // renameTo can fail, for example across file systems, so the fallback copies the file and
        // then deletes the source.
        if (copyFile(src, dst, true, true)) {
            return dst;
        }
        return null;
    }

    public static boolean rename(File src, String newPath) {
        if (src == null || !src.exists() || TextUtils.isEmpty(newPath)) {
            return false;
        }
        File dst = new File(newPath);
        if (dst.exists()) {
            dst.delete();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Uses the same rename-then-copy fallback as moveFile.
        return src.renameTo(dst) || copyFile(src, dst, true, true);
    }

    /**
     * 创建空文件(包括上级目录)
     */
    public static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An existing path counts as success even when it is a directory.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false if the file appeared between the exists check and this
            // call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Only '/' is treated as a separator: "a/b.txt" gives "b.txt", and a path without '/' is
        // returned whole.
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * 文件大小(字节)，文件不存在时返回 0
     */
    public static long getFileSize(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // Directories also report 0.
        return file.isFile() ? file.length() : 0;
    }

    public static Bitmap getVideoThumbnail(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeBytes(byte[] data, int offset, int length, String path, boolean append) {
        if (data == null || TextUtils.isEmpty(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // When append is true, data is added to the end of the file; when it is false, any
            // existing file is truncated first.
            out = new FileOutputStream(file, append);
            // offset and length must lie within data; an out-of-range pair throws
            // IndexOutOfBoundsException, which is not caught here.
            out.write(data, offset, length);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean write(OutputStream out, byte[] data) {
        if (out == null || data == null) {
            return false;
        }
        try {
            out.write(data);
            // The stream is flushed but left open, because the caller owns it and must close it.
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 用系统应用打开文件
     */
    public static void openFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        String name = file.getName();
        // The extension is the text after the last dot, lowercased for the MIME lookup, so
        // "Report.PDF" yields "pdf".
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileUriUtils.getFileUri(context, file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知媒体库扫描文件(加入相册/媒体库)
     */
    public static void scanMedia(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Uri.fromFile builds a file URI for the scan broadcast, unlike openFile, which uses
        // FileUriUtils.
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static void addToGallery(Context context, String path) {
        scanMedia(context, path);
    }
}
