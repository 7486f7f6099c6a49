/*
 * Runs video synthesis as a started service: an intent with action "synth" and a SynthParam
 * launches two threads, one encoding frames into a video and one mixing the audio tracks into one.
 * Each thread records its outcome in a volatile result field and then calls the synchronized
 * mixAudioVideo, so whichever finishes second sees both successes and muxes the audio onto the
 * video. Encoder choice, progress, synthesis outcome and mux outcome go out as broadcasts named
 * synthtype, updateprogress, synthvideo and mix. The two result fields are reset at the start of
 * each run.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.video.media.AudioMixer;
import com.iflytek.uvoice.create.video.media.SynthParam;
import com.iflytek.uvoice.create.video.media.VideoEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 合成服务类
 * 
 *
 */
public class SynthVideoService extends Service implements VideoEncoder.ProgressListener {
	/**
	 * States: -1 pending, 1 success, 2 failure; written by the worker threads and checked in
	 * mixAudioVideo.
	 */
	private volatile int videoResult = -1;
	private volatile int audioResult = -1;
	/**
	 * Set by the worker threads before they call mixAudioVideo, which reads them to mux.
	 */
	private String audioPath;
	private String outputPath;
	private String videoFormat;

	/**
	 * 保证水印文件可用
	 *
	 * @return 水印文件完全路径
	 */
	public static String ensureWatermarkFile(Context ctx, boolean hasWatermark) {
		// Every branch, including both exception handlers, returns this same path, so the return
		// value does not show whether the file was written.
		String watermarkPath = StoragePaths.getInstance().getConfigDir() + "watermark.png";
		if (hasWatermark) {
			File watermarkFile = new File(watermarkPath);
			// A zero-length file counts as missing: it is deleted and the asset is copied over it.
			if (watermarkFile.exists() && watermarkFile.length() > 0) {
				return watermarkPath;
			} else {
				if (watermarkFile.exists()) {
					watermarkFile.delete();
				}
				try {
					FileOutputStream fos = new FileOutputStream(watermarkFile);
					InputStream inputStream = ctx.getAssets().open("drawable/watermark.png");
					if (inputStream != null) {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						inputStream.close();
						return watermarkPath;
					}
				} catch (FileNotFoundException e) {
					return watermarkPath;
				} catch (IOException e) {
					return watermarkPath;
				}
			}
		} 
		return watermarkPath;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, another action or a missing SynthParam starts nothing; the base class's
		// return value is used in every case.
		String action = intent != null ? intent.getStringExtra("action") : null;
		if("synth".equals(action)){   
			SynthParam synthParam = (SynthParam) intent.getSerializableExtra("synthparam");
			if(synthParam != null){
				startSynthesis(synthParam);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 启动合成
	 */
	private void startSynthesis(final SynthParam synthParam) {
		synchronized (this) {
			// Reset under the lock so a previous run's outcome cannot satisfy the check in
			// mixAudioVideo.
			videoResult = -1;
			audioResult = -1;
		}
		//合成视频
		Runnable synthRunnable = new Runnable() {
			@Override
			public void run() {
				// 640 / 1280.0 = 0.5 for the MediaCodec path; the fallback passes 480 / 1280.0 =
				// 0.375 instead.
				final float videoScaleRatio = 640 / 1280.0f;
				int result;
				videoFormat = "h264";
				String videoName = UuidUtils.generateUuid() + "." + videoFormat;
				outputPath = synthParam.outputDir + videoName;

				long time = System.currentTimeMillis();
				// MediaCodec is used only when the maker is not SPRD and configureCodec at 640x360
				// succeeds; otherwise flag is false.
				boolean flag = isMediaCodecSupported();
				VideoEncoder encoder = null;
				if(flag){
					encoder = new VideoEncoder();
					flag = encoder.configureCodec(UVoiceApplication.getInstance(), 640, 360, SynthVideoService.this);
				}
				Intent intentSynthType = new Intent("synthtype");
				intentSynthType.putExtra("mediacodec", flag);
				// Receivers learn which encoder was chosen before encoding begins.
				sendBroadcast(intentSynthType);
				if(flag){
					result = encoder.encodeVideo(synthParam, videoScaleRatio, outputPath);
				} else {
					// The fallback writes an .avi under a newly generated name, replacing the h264
					// outputPath chosen above.
					videoFormat = "avi";
					videoName = UuidUtils.generateUuid() + "." + videoFormat;
					outputPath = synthParam.outputDir + videoName;
					result = MovUser.MakeVideo(
							synthParam.imagePaths, synthParam.frameDir, synthParam.frameCount, synthParam.bgmPath, 
							synthParam.outputDir, videoName, "errmsg", synthParam.videoOptions,
							ensureWatermarkFile(SynthVideoService.this, synthParam.useWatermark), synthParam.useWatermark, 480 / 1280.0f
							);
				}
				Log.e("","synthvideo time = " + (System.currentTimeMillis() - time));
				// A zero return from either encoder counts as success.
				if(result==0){
					videoResult = 1;
				} else {
					videoResult = 2;
				}
				mixAudioVideo(synthParam);
			}
		};
		Thread threadVideo = new Thread(synthRunnable);
		threadVideo.start(); 
		
		//将多个音频轨道混成单个音频轨道
		Runnable synthRun = new Runnable() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				AudioMixer mixer = new AudioMixer();
				audioPath = mixer.mixAudio(synthParam.dubbing, synthParam.templatePath, synthParam.outputDir);
				Log.e("","synthaudio time = " + (System.currentTimeMillis() - time));
				// A blank mixed-audio path counts as failure.
				if(StringUtils.isNotBlank(audioPath)){
					audioResult = 1;
				}else {
					audioResult = 2;
				}
				mixAudioVideo(synthParam);
			}
		};
		Thread threadRun = new Thread(synthRun);
		threadRun.start();
	}
	
	/**
	 * 检测编码器支持
	 */
	private boolean isMediaCodecSupported() {
		//SPRD厂商机型不使用MediaCodec
		if("SPRD".equals(Build.MANUFACTURER)){
			return false;
		}
		return true;
	}

	/**
	 * 合成完成
	 * @param result  0成功 -1 失败
	 */
	private void sendSynthVideoResult(int result) {
		Intent intent = new Intent("synthvideo");
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}
	
	/**
	 * 混合音视频
	 */
	private synchronized void mixAudioVideo(SynthParam synthParam) {
		if(audioResult == 1 && videoResult == 1){
			// Both states are cleared before muxing, so no later call in this run muxes again.
			audioResult = -1;
			videoResult = -1;
			long time = System.currentTimeMillis();
			int result;
			// Synthesis success is broadcast before the mux starts; the mux outcome follows
			// separately on "mix".
			sendSynthVideoResult(0);
			AudioMixer mixer = new AudioMixer();
			result = mixer.muxVideoAudio(audioPath, outputPath, synthParam.outputDir, videoFormat, synthParam.mixDuration);
			Log.e("","mix time = " + (System.currentTimeMillis() - time));
			sendMixResult(result);
			// After a successful mux the separate video at outputPath is deleted.
			if(result == 0) {
				FileHelper.delete(outputPath);
			}
		}else if(audioResult == 2 || videoResult == 2){
			sendSynthVideoResult(-1);
		}
	}
	
	/**
	 * 混成结果
	 */
	private void sendMixResult(int result) {
		Intent intent = new Intent("mix");
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}
	
	/**
	 * 更新合成进度
	 */
	@Override
	public void onProgress(int percent) {
		Intent intent = new Intent("updateprogress");
		intent.putExtra("progress", percent);
		sendBroadcast(intent);
		
	}
}
