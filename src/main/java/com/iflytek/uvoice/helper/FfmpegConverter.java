/*
 * Runs the bundled ffmpeg to turn an audio file into raw 16 kHz mono signed 16-bit little-endian
 * PCM.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import com.iflytek.ffmpeg.FFMPEGCoder;

public class FfmpegConverter {

    public static void convertToPcm(String srcPath, String desPath) {

        // -y overwrites desPath. The line is split on spaces, so paths must not contain spaces.
        String cmdline = "ffmpeg -y -i " + srcPath + " -ar 16k -ac 1 -acodec pcm_s16le -f s16le " + desPath;

        Log.e("", "cmdline = " + cmdline);

        String[] cmd = cmdline.split(" ");

        FFMPEGCoder.ffmpegcore(cmd.length, cmd);
    }
}
