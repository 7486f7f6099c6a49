/*
 * Fetches one page of speakers for a category over HTTP, caches successful results for categories
 * 1 and 2 in AppCache, and hands each matching response to the callback. Only the latest request
 * counts: load cancels the previous one, and onResponse ignores responses from any other request.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

public class SpeakerListLoader implements HttpCallback{
	public interface SpeakerListCallback{
		void onSpeakersLoaded(SpeakersQryByCategResult ret,int status);
	}
	
	private SpeakersQryByCategRequest request;
	private SpeakerListCallback listener;
	private int category;
	
	public SpeakerListLoader(SpeakerListCallback listener){
		this.listener = listener;
	}
	
	public void cancel(){
		if(request != null){
			request.cancel();
			request = null;
		}
	}
	
	public void load(Context ctx,int category){
		cancel();
		this.category = category;
		request = new SpeakersQryByCategRequest(0, 20, this, null, category,1, 0,(category == 1)?1:0, category);
		request.send(ctx);
	}

	@Override
	public void onResponse(HttpResponse2 response, int statusCode) {
		SpeakersQryByCategResult ret;
		// Comparing with the current request drops late replies from cancelled or replaced loads;
		// failed replies still reach the callback with their status code, but are not cached.
		if(response!=null && response.getHttpRequest()==request){
			ret = (SpeakersQryByCategResult)response;
			if(statusCode==0 && ret.requestSuccess()){
				if(1 == category){
					AppCache.saveVirtualAnchorList(ret);
				}else if(2 == category){
					AppCache.saveRealAnchorList(ret);
				}
			}
			if(listener!=null){
				listener.onSpeakersLoaded(ret, statusCode);
			}
		}
	}
}
