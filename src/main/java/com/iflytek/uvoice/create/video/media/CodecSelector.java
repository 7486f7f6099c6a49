/*
 * Scans the regular media codec list for an H.264 encoder that supports the requested frame size,
 * and reports that encoder's name and an input color format. An encoder offering YUV420Planar is
 * returned at once. Otherwise the first matching encoder seen is kept as the fallback, together
 * with its first listed color format. Callers read the result only through the two getters.
 */
package com.iflytek.uvoice.create.video.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * 选择 H.264 硬件编码器
 */
public class CodecSelector {

    private String codecName;
    private int colorFormat;

    private CodecSelector(String codecName, int colorFormat) {
        this.codecName = codecName;
        this.colorFormat = colorFormat;
    }

    /**
     * 查找支持该尺寸的 H.264 编码器，优先选择支持 YUV420Planar 输入的
     *
     * @return 找不到编码器时，编码器名称为null、颜色格式为0
     */
    public static CodecSelector select(Context context, int width, int height) {
        // This starting value doubles as the not-found result (name null, format 0). It is also
        // what comes back if the codec list throws before any match.
        CodecSelector found = new CodecSelector(null, 0);
        try {
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        continue;
                    }
                    MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                    MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
                    // A missing VideoCapabilities is not treated as a rejection, so such an
                    // encoder still counts as a match.
                    if (video != null && !video.isSizeSupported(width, height)) {
                        continue;
                    }
                    for (int format : caps.colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            return new CodecSelector(info.getName(), format);
                        }
                    }
                    // Only the first fallback is kept, and later matches without YUV420Planar
                    // don't replace it. An encoder listing no color formats can't become the
                    // fallback.
                    if (found.codecName == null && caps.colorFormats.length > 0) {
                        found = new CodecSelector(info.getName(), caps.colorFormats[0]);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, but whatever fallback was found so far is still
            // returned.
            e.printStackTrace();
        }
        return found;
    }

    public String getCodecName() {
        return codecName;
    }

    public int getColorFormat() {
        return colorFormat;
    }
}
