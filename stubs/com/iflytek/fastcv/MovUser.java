// Stand-in for the maker's native video renderer (fastcv). It renders no frames: a render session reports zero
// frames, and MakeVideo writes a well-formed AVI file without frames (640x360, 25 fps) where the callers expect
// the video.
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
            java.io.FileOutputStream file = new java.io.FileOutputStream(out);
            try {
                file.write(emptyAvi(640, 360));
            } finally {
                file.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** RIFF 'AVI ': a main header (avih) for no frames and no streams, and an empty movi list. */
    private static byte[] emptyAvi(int width, int height) {
        java.nio.ByteBuffer avi = java.nio.ByteBuffer.allocate(100).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        avi.put("RIFF".getBytes()).putInt(92).put("AVI ".getBytes());
        avi.put("LIST".getBytes()).putInt(68).put("hdrl".getBytes());
        avi.put("avih".getBytes()).putInt(56);
        avi.putInt(40000); // microseconds per frame
        avi.putInt(0).putInt(0).putInt(0); // max bytes per second, padding, flags
        avi.putInt(0).putInt(0).putInt(0).putInt(0); // total frames, initial frames, streams, buffer size
        avi.putInt(width).putInt(height);
        avi.putInt(0).putInt(0).putInt(0).putInt(0); // reserved
        avi.put("LIST".getBytes()).putInt(4).put("movi".getBytes());
        return avi.array();
    }
}
