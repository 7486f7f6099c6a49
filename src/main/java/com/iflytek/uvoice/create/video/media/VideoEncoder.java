/*
 * Encodes a sequence of generated video frames into a raw H.264 (AVC) stream appended to a file.
 * configureCodec must run first: it picks a codec with CodecSelector and starts it only when that
 * codec takes planar YUV 420 input. encodeVideo then gets each frame's bytes from MovUser and
 * passes them to feedFrame, which queues one input and writes whatever output is ready. After the
 * last frame, drainEncoder sends end-of-stream and writes the rest. Codec configuration bytes
 * captured from the output are put in front of key frames, and encodeVideo releases the codec on
 * both its success and failure paths.
 */
package com.iflytek.uvoice.create.video.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.iflytek.common.util.FileHelper;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频帧合成编码
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoEncoder {
    private MediaCodec codec;

    /**
     * Holds the codec configuration bytes (the buffer flagged BUFFER_FLAG_CODEC_CONFIG) across
     * calls, so later key frames can be written with them in front.
     */
    private byte[] configData = null;
    private String outputPath;

    private int bitRate;
    private int frameRate;

    private ProgressListener progressListener;

    private Context context;

    public interface ProgressListener {
        void onProgress(final int progress);
    }

    /**
     * Per-index buffer getters exist from Lollipop on; older releases index into the array from
     * getOutputBuffers or getInputBuffers.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return codec.getOutputBuffers()[index];
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            return codec.getInputBuffers()[index];
        }
    }

    public boolean configureCodec(Context context, int width, int height, ProgressListener progressListener) {
        this.context = context;
        frameRate = 25;
        bitRate = 1000000;
        this.progressListener = progressListener;

        //查找硬编解码器
        CodecSelector codecInfo = CodecSelector.select(context, width, height);
        // Any other color format leaves codec unset and returns false, so callers must check the
        // result before encoding.
        if (codecInfo.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            try {
                codec = MediaCodec.createByCodecName(codecInfo.getCodecName());
                //配置编解码器
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                // 1,000,000 bits per second at 25 frames per second, with a key frame requested
                // every second, about every 25 frames.
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, codecInfo.getColorFormat());
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Needs a configured codec; afterwards codec is null and configureCodec must run again before
     * another encode.
     */
    public void releaseCodec() {
        codec.stop();
        codec.release();
        codec = null;
    }

    public int encodeVideo(SynthParam param, float ratio, String outPutfile) {
        outputPath = outPutfile;
        long t1 = System.currentTimeMillis();
        long movieObj = MovUser.VideoMakeInit(param.templatePath, param.configText, param.imageDir, param.subtitleText, param.fontPath, param.effectPath, SynthVideoService.ensureWatermarkFile(context, param.useWatermark), param.useWatermark, ratio);
        // VideoMakeInit returning 0 means initialization failed, and the method returns -1 after
        // releasing the codec; otherwise it returns 0.
        if (movieObj != 0) {
            int frameCount = MovUser.GetVideoFrameCount(movieObj);
            Log.e("", "frameCount = " + frameCount);
            if (frameCount > 0) {
                for (int i = 0; i < frameCount; i++) {
                    // Progress is reported every fifth frame as a whole percentage, e.g. frame 50
                    // of 200 gives 50 / 200 * 100 = 25.
                    if (progressListener != null && i % 5 == 0) {
                        progressListener.onProgress((int) (i * 1.0f / frameCount * 100));
                    }

                    byte[] videoBm = MovUser.VideoFrameMake(movieObj, true, i);
                    // Null or empty frames are skipped, and an IOException on one frame is only
                    // logged, so encoding goes on with the next frame.
                    if (videoBm != null && videoBm.length > 0) {
                        try {
                            // Timestamps are wall-clock microseconds taken when the frame is fed,
                            // not derived from the frame index and frame rate.
                            feedFrame(videoBm, System.nanoTime() / 1000L);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                drainEncoder();
            } catch (IOException e) {
                e.printStackTrace();
            }
            MovUser.VideoMakeUninit(movieObj);
            Log.e("", "synth time = " + (System.currentTimeMillis() - t1));
            this.releaseCodec();
            return 0;
        } else {
            this.releaseCodec();
            return -1;
        }
    }


    private void drainEncoder() throws IOException {
        // An empty input buffer carrying only END_OF_STREAM tells the encoder no more frames
        // follow; the -1 timeout blocks until an input buffer is free.
        int inputIndex = codec.dequeueInputBuffer(-1);
        if (inputIndex >= 0) {
            codec.queueInputBuffer(inputIndex, 0, 0, System.nanoTime() / 1000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            // Blocks with no timeout. Negative results, such as format-changed or buffers-changed
            // notices, are skipped, and the loop ends only after the buffer carrying END_OF_STREAM
            // is released.
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, -1);
            if (outIndex < 0) {
                continue;
            }
            ByteBuffer outBuffer = getOutputBuffer(outIndex);
            byte[] outData = new byte[bufferInfo.size];
            outBuffer.get(outData);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                configData = outData;
            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0 && configData != null && outData.length > 0) {
                byte[] keyframe = new byte[outData.length + configData.length];
                System.arraycopy(configData, 0, keyframe, 0, configData.length);
                System.arraycopy(outData, 0, keyframe, configData.length, outData.length);
                FileHelper.writeBytes(keyframe, 0, keyframe.length, outputPath, true);
            } else if (outData.length > 0) {
                FileHelper.writeBytes(outData, 0, outData.length, outputPath, true);
            }
            codec.releaseOutputBuffer(outIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void feedFrame(byte[] videoBm, long timestampUs) throws IOException {
        //无限等待获取可用的输入缓冲区
        int inputIndex = codec.dequeueInputBuffer(-1);
        //如果input可用输入数据
        if (inputIndex >= 0) {
            //获取可用Buffer接收视频数据
            ByteBuffer inputBuffer = getInputBuffer(inputIndex);
            inputBuffer.clear();
            inputBuffer.put(videoBm);
            //提交数据
            codec.queueInputBuffer(inputIndex, 0, videoBm.length, timestampUs, 0);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        while (outIndex >= 0) {
            ByteBuffer outBuffer = getOutputBuffer(outIndex);
            byte[] outData = new byte[bufferInfo.size];
            outBuffer.get(outData);
            //当前帧数据要保存，可看如果flags == 2就配置序列帧，只用保存一次
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                configData = new byte[outData.length];
                configData = outData;
            } else if (bufferInfo.flags % 8 == 1) {
                byte[] keyframe = new byte[outData.length + configData.length];//关键帧需要加上配置序列数据
                System.arraycopy(configData, 0, keyframe, 0, configData.length);
                System.arraycopy(outData, 0, keyframe, configData.length, outData.length);
                FileHelper.writeBytes(keyframe, 0, keyframe.length, outputPath, true);
            } else if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {//不是结束帧
                FileHelper.writeBytes(outData, 0, outData.length, outputPath, true);
            }
            codec.releaseOutputBuffer(outIndex, false);
            //获得下一段缓冲区
            outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            Log.e("codec_debug", "outIndex-->" + outIndex);
        }
    }

}
