// Stand-in for the maker's native video renderer (fastcv). It renders no frames: a render session reports zero
// frames, and MakeVideo writes an empty output file where the callers expect the video.
package com.iflytek.fastcv;

import java.io.File;
import java.io.IOException;

public class MovUser {

    private static long nextHandle = 1;

    /**
     * 开始一次逐帧渲染
     *
     * @return 渲染句柄，0 表示失败
     */
    public static synchronized long VideoMakeInit(String templatePath, String configText, String imageDir,
                                                  String subtitleText, String fontPath, String effectPath,
                                                  String watermarkPath, boolean watermark, float ratio) {
        return nextHandle++;
    }

    /**
     * @return 可渲染的帧数
     */
    public static int GetVideoFrameCount(long handle) {
        return 0;
    }

    /**
     * @return YUV420P 帧数据，没有该帧时返回null
     */
    public static byte[] VideoFrameMake(long handle, boolean yuv, int index) {
        return null;
    }

    public static void VideoMakeUninit(long handle) {
    }

    /**
     * 一次性合成视频文件 outputDir + name
     *
     * @return 0 成功，-1 失败
     */
    public static int MakeVideo(String imagePaths, String frameDir, int frameCount, String bgmPath,
                                String outputDir, String name, String errMsg, String videoOptions,
                                String watermarkPath, boolean watermark, float ratio) {
        try {
            File out = new File(outputDir, name);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            return out.exists() || out.createNewFile() ? 0 : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
