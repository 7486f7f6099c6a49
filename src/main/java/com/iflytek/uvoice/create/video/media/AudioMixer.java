/*
 * Builds a video's soundtrack and attaches it by assembling ffmpeg command lines. mixAudio may
 * first write a copy of the voice track that is muted inside each clip's time range. It then mixes
 * the clip audio, the voice and the background music into one AAC file. muxVideoAudio combines a
 * video with such audio. Output names come from MD5 hashes of the inputs, so a file already on
 * disk is reused instead of rebuilt.
 */
package com.iflytek.uvoice.create.video.media;

import android.util.Log;

import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.ffmpeg.FFMPEGCoder;

/**
 * Audio 合成
 */

public class AudioMixer {

    /**
     * Splits the command on single spaces into ffmpeg's argument array and returns the native
     * result; callers here treat 0 as success.
     */
    private int runFfmpeg(String cmd) {
        Log.e("", "cmdline = " + cmd);
        String[] cmdline = cmd.split(" ");
        return FFMPEGCoder.ffmpegcore(Integer.valueOf(cmdline.length), cmdline);
    }

    /**
     * Hashes the concatenated clip paths (only when modified), voice path and music path, so the
     * same inputs always map to the same .aac name and a repeat mix can be skipped.
     */
    private String buildMixedPath(Dubbing dubbing, String voicePath, String cachePath) {
        String tpm = "";
        if (dubbing.hasModify()) {
            for (Dubbing.Clip clip : dubbing.clips) {
                tpm = tpm + clip.mFilePath;
            }
        }
        if (StringUtils.isNotBlank(voicePath)) {
            tpm = tpm + voicePath;
        }
        if (StringUtils.isNotBlank(dubbing.mBgmPath)) {
            tpm = tpm + dubbing.mBgmPath;
        }
        return cachePath + Md5Utils.md5(tpm) + ".aac";
    }

    /**
     * Returns the mixed file path, the music path when no usable voice file exists, or null when
     * dubbing is null or an ffmpeg run fails.
     */
    public String mixAudio(Dubbing dubbing, String cachePath, String tempDir) {
        //返回值，混合后的文件路径
        String mixedPath = null;
        if (dubbing == null) {
            return mixedPath;
        }

        // Stays 0 when a step finds its output already on disk, which counts as success.
        int code = 0;

        //分镜数量
        int size = dubbing.clipSize();
        //语音文件路径
        String voicePath = dubbing.mVoicePath;

        long t1 = System.currentTimeMillis();

        //分镜音频消除
        if (dubbing.hasModify()) {
            //一个新文件来保存消除分镜音频的语音文件
            if (StringUtils.isNotBlank(dubbing.mVoicePath) && size > 0) {
                // Keyed only by the source voice path, so the muted copy is reused while that path
                // is unchanged.
                voicePath = cachePath + Md5Utils.md5(dubbing.mVoicePath) + ".aac";
                if (!FileHelper.exists(voicePath)) {
                    String cmd = "ffmpeg -i " + dubbing.mVoicePath;
                    cmd += " -af ";
                    for (Dubbing.Clip clip : dubbing.clips) {
                        // Clip times are milliseconds, but filters take seconds: a clip from 1500
                        // to 3000 becomes between(t,1.5,3.0).
                        float begin = clip.begin / 1000.0f;
                        float end = clip.end / 1000.0f;
                        cmd += String.format("volume=enable='between(t,%1$s,%2$s)':volume=0,", begin, end);
                    }
                    // Drops the comma left after the last volume filter.
                    cmd = cmd.substring(0, cmd.length() - 1);
                    cmd += " " + voicePath;
                    code = runFfmpeg(cmd);
                }
            }
            if (code != 0) {
                return mixedPath;
            }
        }

        Log.e("", "mix1 = " + (System.currentTimeMillis() - t1));

        //最终的混合的路径
        if (StringUtils.isBlank(voicePath) || !FileHelper.exists(voicePath)) {
            mixedPath = dubbing.mBgmPath;
        } else {
            mixedPath = buildMixedPath(dubbing, voicePath, tempDir);
            if (!FileHelper.exists(mixedPath)) {
                String cmd = "ffmpeg";
                //输入文件计数
                int inputCount = 0;
                //添加分镜音频
                if (dubbing.hasModify()) {
                    // Clip inputs come first, so they take ffmpeg input indices 0 to size-1.
                    for (int i = 0; i < size; i++) {
                        Dubbing.Clip clip = dubbing.getClip(i);
                        cmd += " -i " + clip.mFilePath;
                        clip.setAdelay(i);
                        inputCount++;
                    }
                }

                //添加语音
                if (StringUtils.isNotBlank(voicePath) && FileHelper.exists(voicePath)) {
                    cmd += " -i " + voicePath;
                    inputCount++;
                }
                //添加背景音乐
                if (StringUtils.isNotBlank(dubbing.mBgmPath) && FileHelper.exists(dubbing.mBgmPath)) {
                    cmd += " -i " + dubbing.mBgmPath;
                    inputCount++;
                }

                // The graph lists each clip's adelay text, then labels for the other inputs, then
                // each clip's tmpIndex, all fed to amix; with 2 clips, voice and music, the loop
                // adds [2:a][3:a] and amix gets inputs=4.
                cmd += " -filter_complex ";

                int index = 0;
                //添加分镜音频delay
                if (dubbing.hasModify()) {
                    for (int i = 0; i < size; i++) {
                        Dubbing.Clip clip = dubbing.getClip(i);
                        cmd += clip.adelay;
                    }
                    index = dubbing.clipSize();
                }
                //添加音频输入下标
                for (int i = index; i < inputCount; i++) {
                    cmd += "[" + i + ":a]";
                }

                //添加分镜音频下标
                if (dubbing.hasModify()) {
                    for (int i = 0; i < size; i++) {
                        Dubbing.Clip clip = dubbing.getClip(i);
                        cmd += clip.tmpIndex;
                    }
                }

                //最终合并命令
                cmd += String.format("amix=inputs=%s:duration=longest:dropout_transition=0", inputCount);

                cmd += " " + mixedPath;

                code = runFfmpeg(cmd);
            }
        }
        Log.e("", "mix2 = " + (System.currentTimeMillis() - t1));

        //合成失败
        if (code != 0) {
            mixedPath = null;
            return mixedPath;
        }

        return mixedPath;
    }

    public int muxVideoAudio(String inputVideo, String inputAudio, String tempDir, String type, String output) {
        if ("h264".equals(type)) {
            String cmd = "ffmpeg" +
                    " -i " + inputVideo +
                    " -i " + inputAudio +
                    " -vcodec copy" +
                    " -movflags faststart" +
                    " " + output;
            return runFfmpeg(cmd);
        } else {
            // Other types are muxed into a uniquely named temp file, then remuxed into MP4 at
            // output; this branch returns only 0 or -1, deleting the temp file after both runs
            // succeed.
            String tmpP4 = tempDir + UuidUtils.generateUuid() + "." + type;
            String cmd = "ffmpeg" +
                    " -i " + inputVideo +
                    " -i " + inputAudio +
                    " -vcodec copy" +
                    " -movflags faststart" +
                    " " + tmpP4;
            int result = runFfmpeg(cmd);
            if (result == 0) {
                String cmd2 = "ffmpeg" +
                        " -i " + tmpP4 +
                        " -vcodec copy" +
                        " -movflags faststart" +
                        " -f mp4" +
                        " " + output;
                result = runFfmpeg(cmd2);
                if (result == 0) {
                    FileHelper.deleteFile(tmpP4);
                    return 0;
                }
            }
            return -1;
        }
    }
}
