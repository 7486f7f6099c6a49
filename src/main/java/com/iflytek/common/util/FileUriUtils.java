/*
 * Builds a Uri for a file: a FileProvider content Uri on API 24 and above, and a plain file Uri
 * below that.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * file->uri
 *
 */

public class FileUriUtils {
    public static Uri getFileUri(Context context,File file){
        if(context == null || file == null){
            throw new NullPointerException();
        }
        // This is the fallback result: if FileProvider throws, the catch only logs and this file
        // Uri is returned.
        Uri uri = Uri.fromFile(file);
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(),context.getPackageName() + ".fileProvider", file);
            } else{
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
}
