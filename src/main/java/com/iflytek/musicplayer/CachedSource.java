/*
 * Wraps a URL as a cacheable media item whose playable source is a proxy URL. The proxy URL comes
 * from a TtsSynthesizer that the constructor sets up. The item reports cache source and player
 * types, and matchesItem compares its own url with the other CachedSource's getSource value.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.musicplayer.proxy.TtsSynthesizer;

public class CachedSource extends MediaItem {
    private String url;
    private TtsSynthesizer proxy;
    private String proxyUrl;
  
    public CachedSource(Context context,String url,String auddioUrl,String desc){
    	super();
    	this.url = url;
    	// A blank url skips the proxy setup, which leaves proxyUrl null, so getSource returns null
    	// and the log line records null.
    	if (StringUtils.isNotBlank(this.url)) {
			proxy = new TtsSynthesizer();
			// The proxy is told to cache under the app's external cache directory.
			proxy.init(auddioUrl, url, desc, 1024*1, 500,200, context, true,"user","123", false, false,StoragePaths.externalCacheDir(context).getPath(), context.getString(R.string.delay_dc));			
			proxyUrl = proxy.getProxyUrl();
		}
    	AppLogger.log("ProxyDebug", "mProxyUrl"+proxyUrl);
    }
    
	@Override
	public SourceType getSourceType() {
		return SourceType.TYPE_CACHE;
	}

	@Override
	protected boolean matchesItem(MediaItem item) {
		return item != null && item instanceof CachedSource && 
				this.url.equals( item.getSource() );
	}

	@Override
	public PlayerType getPlayerType() {
		return PlayerType.TYPE_CACHE;
	}

	@Override
	public String getSource() {
		return proxyUrl;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

}//end-class
