// Stand-in for the iFlytek cloud TTS SDK (MSC): builds the resource path strings the local engine takes.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    /**
     * @return assets 和 res 资源为 "fo|" 加资源路径，path 为原路径
     */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        if (type == RESOURCE_TYPE.path) {
            return path;
        }
        return "fo|" + path;
    }
}
