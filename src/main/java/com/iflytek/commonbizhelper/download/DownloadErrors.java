/*
 * Maps a numeric download error code to a fixed user-facing message. Codes 0 and 1 share one text,
 * and any code outside 0 to 4 gets the generic failure text.
 */
package com.iflytek.commonbizhelper.download;

/**
 * 下载错误码说明
 */
public class DownloadErrors {

    /**
     * 错误码对应的提示文字
     */
    public static String describe(int errorCode) {
        switch (errorCode) {
            case 0:
            case 1:
                return "存储卡不可用";
            case 2:
                return "文件创建失败";
            case 3:
                return "网络异常，下载失败";
            case 4:
                return "文件保存失败";
            default:
                return "下载失败";
        }
    }
}
