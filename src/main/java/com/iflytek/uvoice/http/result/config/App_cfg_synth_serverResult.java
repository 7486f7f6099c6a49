/*
 * Picks a synthesis server URL for a speaker number from the server list, falling back to the
 * first server.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

/**
 * 合成服务器列表,根据发音人 ， 可获取合成地址
 */
public class App_cfg_synth_serverResult extends BaseResult {

	public ArrayList<SynthServer> synth_servers;

	/**
	 * Scans the servers in list order and takes the url of the first one whose hasSpeakerNo
	 * matches. If none matches, or the match has a blank url, it uses the first server's url. It
	 * returns null when speakerNo is blank or the list is null or empty.
	 */
	public String getServer(String speakerNo){
		String serverurl = null;
		if(StringUtils.isNotBlank(speakerNo) && size() > 0){
			for(SynthServer server : synth_servers){
				if(server.hasSpeakerNo(speakerNo)){
					serverurl = server.url;
					break;
				}
			}
			if(StringUtils.isBlank(serverurl))
				serverurl = synth_servers.get(0).url;
		}
		return serverurl;
	}
	
	public int size(){
		return synth_servers != null ? synth_servers.size() : 0;
	}

}
