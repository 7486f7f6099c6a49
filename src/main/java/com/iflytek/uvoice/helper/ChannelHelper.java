/*
 * Holds a checked flag set by markChecked, and offers a static test of whether the app's
 * configured channel name equals a channel string resource.
 */
package com.iflytek.uvoice.helper;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.uvoice.UVoiceApplication;

public class ChannelHelper {
	private boolean checked;
	
	public interface ChannelListener{
		
	}
	
	public void markChecked(){
		checked = true;
	}
	
	// 是否百度渠道
	public static boolean isBaiduChannel(){
		return UVoiceApplication.getInstance().getString(R.string.channel_baidu).equals(AppConstants.channelName);
	}
}
