/*
 * Produces a synthesized speech file and its pcm conversion for one SynthInfo, and reports
 * progress, completion or an error type through a SynthCallback. start derives three paths from
 * one cache key: the final file, a .tmp file that local synthesis streams into, and a .pcm file.
 * When the pcm is missing, the work goes to a TtsSynthesizer download, a conversion of an existing
 * cache file, or a SynthesisPlayer whose data callbacks write the temp file. release stops
 * whichever worker exists and closes the temp stream.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.NetworkUtils;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.stream.DataSource2;
import com.iflytek.musicplayer.stream.DataSourceListener;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 根据配音参数先检测pcm格式的文件是否存在，若存在则回调成功；
 * 否则若指定使用缓存，则从云端获取合成后的语音，
 * 不使用缓存时，若本地已有合成文件则直接转码，否则在端上进行语音合成
 */
public class SpeechCacheTask implements DataSource2.DataSourceErrorListener,DataSource2.DataSourceCallback,DataSourceListener{
	public interface SynthCallback{
		void onProgress(int progress);
		void onComplete(String encodedPath, String pcmPath);
		/**
		 * 产生错误
		 * @param type 1-下载失败,2-无网络
		 */
		void onError(int type);
	}
	
	/**
	 * These three paths are assigned only in start, so they stay null until start runs with a
	 * non-null synthInfo.
	 */
	private String cachePath;   // 缓存文件
	private String tempFilePath;
	private String pcmFilePath; // 转码完成的文件
	private SynthCallback listener;
	private ArrayList<Segment> segments;
	private Context context;
	private SynthInfo synthInfo;
	private boolean useCache; // 是否中云端获取合成后的语音数据
	private TtsSynthesizer cacheDownloader; // 获取缓存状态
	private SynthesisPlayer synthesizer; // 语音合成
	private FileOutputStream tempStream; // 写入本地临时文件
	
	public SpeechCacheTask(Context context,SynthInfo synthInfo, ArrayList<Segment> segments,boolean useCache, SynthCallback listener){
		this.context = context;
		this.synthInfo = synthInfo;
		this.segments = segments;
		this.useCache = useCache;
		this.listener = listener;
	}
	
	/**
	 * The server comes from the cached config for this speaker; a blank speaker, an empty config
	 * or a blank lookup falls back to the default URL resource.
	 */
	private String getServerUrl(String speakerNo){
		String url=null;
		if(StringUtils.isNotBlank(speakerNo)){
			App_cfg_synth_serverResult ret= AppCache.getSynthServer();
			if(ret != null && ret.size() > 0){
				url=ret.getServer(speakerNo);
			}
		}
		if(StringUtils.isBlank(url)){
			url = UVoiceApplication.getInstance().getString(R.string.default_synth_serverurl);
		}
		return url;
	}
	
	// 端上进行语音合成
	private void startSynthesis(){
		synthesizer = new SynthesisPlayer(context);
		synthesizer.setSynthInfo(synthInfo);
		// Registering this object routes data to onDataReceived, buffer levels to onBufferLow and
		// errors to onNetworkError.
		synthesizer.setListener(this);
		synthesizer.setCallback(this);
		synthesizer.setErrorListener(this);
		synthesizer.setSegments(segments);
		synthesizer.setAutoAdvance(true);
		int bufferSize = 4096;
		try {
			synthesizer.open(getServerUrl(synthInfo.speaker_no), bufferSize, false);
			FileHelper.createFile(tempFilePath);
			tempStream = new FileOutputStream(tempFilePath);
		} catch (IOException e) {
			// On an IOException from open, createFile or the stream constructor, the player is
			// cancelled, any open stream is closed and error type 1 is reported.
			e.printStackTrace();
			synthesizer.cancel();
			synthesizer = null;
			closeOutput();
			if(listener != null)
				listener.onError(1);
		}
	}
	
	// 从云端下载语音
	private void startCloudDownload(){
		// The network check applies only to the "cloud" engine type; other engine types go
		// straight to the downloader.
		if("cloud".equals(synthInfo.engineType) && !NetworkUtils.isNetworkAvailable(context)){
			if(listener != null)
				listener.onError(2);
		}else{
			// Setting cacheFilePath points the downloader's output at the pcm path that onMerged
			// reports.
			synthInfo.cacheFilePath = pcmFilePath;
			cacheDownloader = new TtsSynthesizer(context, new com.iflytek.uvoice.helper.TtsSynthesizer.TtsListener() {
				
				@Override
				public void onFinished() {
					if(listener != null)
						listener.onError(1);
				}
				
				@Override
				public void onProgress(int progress) {
					if(listener != null)
						listener.onProgress(progress);
				}
				
				@Override
				public void onMerged() {
					// Only onMerged reports success; onFinished and onError both report type 1.
					if(listener != null)
						listener.onComplete(cachePath,pcmFilePath);
				}
				
				@Override
				public void onError() {
					if(listener != null)
						listener.onError(1);
				}
			});
			cacheDownloader.start(synthInfo);
		}
	}
	
	private void convertAndNotify(){
		// The conversion and the completion callback run inside the runnable posted through
		// AppCache, not inline in the caller.
		AppCache.post(new Runnable() {
			
			@Override
			public void run() {
				// 解码完成最终文件
				SynthTask.runFfmpeg(cachePath, pcmFilePath, "16k", 1);
				if(listener != null)
					listener.onComplete(cachePath,pcmFilePath);
			}
		});
	}
	private void closeOutput(){
		if(this.tempStream != null){
			try {
				this.tempStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After the stream is nulled, onDataReceived drops later chunks and repeated calls
			// here do nothing.
			this.tempStream = null;
		}
	}
	@Override
	public void onStart() {
	}
    @Override
    public void onNetworkError(int error) {
    	if(this.listener!=null){
    		// Error code 20 maps to type 2 (no network); any other code, for example 7, maps to
    		// type 1.
    		this.listener.onError(error==20? 2: 1);
    	}
    	closeOutput();
    }

    @Override
    public void onLength(long msc) {
    }

	@Override
	public void onSourceOpened(String text) {
	}

	@Override
	public void onDataReceived(byte[] data,int size) {
		// 写到文件中
		if(tempStream != null){
			try {
				// Only the first size bytes of the buffer are written.
				tempStream.write(data, 0, size);
			} catch (IOException e) {
				e.printStackTrace();
				if(listener!=null){
		    		listener.onError(1);
		    	}
				closeOutput();
			}
		}
	}
    
    @Override
    public void onStop() {
    }
    @Override
    public void onBufferLow(int p) {
    	if(this.listener!=null){
			// The buffer-low value is forwarded unchanged as progress.
			this.listener.onProgress(p);
		}
    }
	
	@Override
	public void onStreamEnd() {
		// 重命名为最终文件
		FileHelper.rename(new File(tempFilePath),cachePath);
		convertAndNotify();
		closeOutput();
	}
	
	
	/**
	 * 1、检查pcm文件是否存在，若存在，则合成成功
	 *  2、若上面的不存在，且需要使用缓存，则从云端获取
	 *  3、不使用缓存时，检测此次合成文件是否存在
	 *  4、若上面存在，则进行转码，否则在端上进行合成
	 */
	public void start(){
		// A null synthInfo makes start return without any callback.
		if(synthInfo != null){
			// The same text, speaker and rate give the same key, so a later task reuses files
			// already on disk.
			cachePath = CreateWorkPresenter.buildCacheKey(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate);
			// For example, key "k" gives temp file "k.tmp" and pcm file "k.pcm".
			tempFilePath = cachePath + ".tmp";
			pcmFilePath = cachePath + ".pcm";
			if (FileHelper.exists(pcmFilePath)) { // pcm文件已经存在
				if (listener != null) listener.onComplete(cachePath, pcmFilePath);
			} else {
				if (useCache) {
					startCloudDownload();
				} else {
					if (FileHelper.exists(cachePath)) {
						convertAndNotify();
					} else {
						startSynthesis();
					}
				}
			}
		}
	}
	
	/**
	 * Each worker is released only if it was created, and its reference is cleared, so a second
	 * call only repeats the stream close.
	 */
	public void release(){
		if(synthesizer != null)
		{
			synthesizer.cancel();
			synthesizer = null;
		}
		if(cacheDownloader != null)
		{
			cacheDownloader.destroy();
			cacheDownloader = null;
		}
		closeOutput();
	}
}
