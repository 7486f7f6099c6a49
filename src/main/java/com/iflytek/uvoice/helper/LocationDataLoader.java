/*
 * Loads the content of one home-page Location by its program type and pushes the result to a
 * Callback. Each type has a network loader. fillCachedData serves the same data from AppCache for
 * quick display, and load fetches fresh data. Every loader first cancels any request still pending
 * for that location, sends a new one, and records it in tasks under location_id. On success, the
 * callback fills the matching Location field, notifies the listener, and then writes the result
 * back to AppCache, which is where fillCachedData reads it on the next visit.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.RequestManager;
import com.iflytek.domain.bean.Location;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.CategoryQryByProgRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByProgRequest;
import com.iflytek.uvoice.http.request.VideoTemplateListRequest;
import com.iflytek.uvoice.http.request.WorksQryByProgRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class LocationDataLoader {
	
	/**
	 * Called on cache hits and on successful loads, with the Location whose list field has just
	 * been set.
	 */
	public interface Callback {
		public void onLoaded(final Location location);
	}

	private Callback listener;
	private Context context;
	/**
	 * Holds only in-flight requests, keyed by location_id, so each location has at most one.
	 * Entries are removed when a response arrives or when the request is cancelled.
	 */
	private HashMap<Integer, RequestManager> tasks = new HashMap<Integer, RequestManager>();
	public LocationDataLoader(final Context context, final Callback callback){
		this.context = context;
		this.listener = callback;
	}

	private void loadVideos(final Location location){
		
		// Cancels a still-pending request for the same location, so a stale response cannot
		// overwrite newer data.
		this.cancelTask(location);
		
		final VideoTemplateListRequest request = new VideoTemplateListRequest(new HttpCallback() {

			@Override
			public void onResponse(final HttpResponse2 response, final int errorType) {
				// Runs on every response, error or not, so the map only keeps requests still
				// awaiting an answer.
				LocationDataLoader.this.removeTask(location);
				// An error type other than 0, or a result whose requestSuccess is false, leaves
				// the location unchanged and does not notify the listener.
				if(errorType == 0){
					final VideoTemplateListResult templateListResult = (VideoTemplateListResult)response;
					if(templateListResult.requestSuccess()){
						location.mVideos = templateListResult.templates;
						if(LocationDataLoader.this.listener != null){
							LocationDataLoader.this.listener.onLoaded(location);
						}
						// The listener is notified first and the cache save comes after. The save
						// keys on the string prog_id, which is the key getVideoSamples reads.
						AppCache.saveVideoSamples(templateListResult, location.prog.prog_id);
					}
				}
			}
		}, 0, 50, NumberUtils.parseNumber(location.prog.prog_id), VideoTemplateListRequest.getVersion());
		
		request.send(context);
		// The request is registered after send, under the same key that cancelTask and removeTask
		// use.
		this.tasks.put(location.location_id, request);
	}
	
	private void loadSpeakers(final Location location){
		
		this.cancelTask(location);
		
		final SpeakersQryByProgRequest request = new SpeakersQryByProgRequest(new HttpCallback() {
			
			@Override
			public void onResponse(final HttpResponse2 response, final int errorType) {
				LocationDataLoader.this.removeTask(location);
				if(errorType == 0){
					final SpeakersQryByProgResult speakersQryByProgResult = (SpeakersQryByProgResult)response;
					if(speakersQryByProgResult.requestSuccess()){
						location.mSpeakers = speakersQryByProgResult.speakers;
						if(LocationDataLoader.this.listener != null){
							LocationDataLoader.this.listener.onLoaded(location);
						}
						AppCache.saveAnchorListByProgram(speakersQryByProgResult, location.prog.prog_id);
					}
				}
			}
		}, NumberUtils.parseNumber(location.prog.prog_id));

		
		request.send(context);
		this.tasks.put(location.location_id, request);
	}
	
	private void loadWorks(final Location location){
		
		this.cancelTask(location);
		
		final WorksQryByProgRequest request = new WorksQryByProgRequest(new HttpCallback() {
			
			@Override
			public void onResponse(final HttpResponse2 response, final int errorType) {
				LocationDataLoader.this.removeTask(location);
				if(errorType == 0){
					final WorksQryByProgResult worksQryByProgResult = (WorksQryByProgResult)response;
					if(worksQryByProgResult.requestSuccess()){
						location.mWorks = worksQryByProgResult.works;
						if(LocationDataLoader.this.listener != null){
							LocationDataLoader.this.listener.onLoaded(location);
						}
						// Works are cached per prog_id, and fillCachedData reads them back for
						// both type 1 and type 2.
						AppCache.saveSampleWorks(worksQryByProgResult, location.prog.prog_id);
					}
				}
				
			}
		}, location.prog.prog_id, false, 0, 50, false);

		
		request.send(context);
		this.tasks.put(location.location_id, request);
	}
	
	private void loadCategories(final Location location){

		this.cancelTask(location);
		
		final CategoryQryByProgRequest request = new CategoryQryByProgRequest(new HttpCallback() {
			
			@Override
			public void onResponse(final HttpResponse2 response, final int errorType) {
				LocationDataLoader.this.removeTask(location);
				if(errorType == 0){
					final CategoryQryByProgResult categoryQryByProgResult = (CategoryQryByProgResult)response;
					if(categoryQryByProgResult.requestSuccess()){
						location.mCategorys = categoryQryByProgResult.categories;
						
						if(LocationDataLoader.this.listener != null){
							LocationDataLoader.this.listener.onLoaded(location);
						}
						
						AppCache.saveCategoryByProgram(categoryQryByProgResult, location.prog.prog_id);
					}
				}
			}
		}, NumberUtils.parseNumber(location.prog.prog_id));
		
		request.send(context);
		this.tasks.put(location.location_id, request);
	}
	
	private void loadBanners(final Location location){
		this.cancelTask(location);
		
		// Unlike the other requests, this one takes the program name rather than the parsed
		// program id.
		final BannersRequest request = new BannersRequest(location.prog.prog_name, new HttpCallback() {
			
			@Override
			public void onResponse(final HttpResponse2 response, final int errorType) {
				LocationDataLoader.this.removeTask(location);
				if(errorType == 0){
					final Banners_qryResult banners_qryResult = (Banners_qryResult)response;
					if(banners_qryResult.requestSuccess()){
						location.mBanners = banners_qryResult.banners;
						
						if(LocationDataLoader.this.listener != null){
							LocationDataLoader.this.listener.onLoaded(location);
						}
						// Banners are cached under the numeric id, and fillCachedData looks them
						// up with the same parseNumber conversion.
						AppCache.saveBannersByIndex(banners_qryResult, NumberUtils.parseNumber(location.prog.prog_id));
					}
				}
			}
		});
		
		request.send(context);
		this.tasks.put(location.location_id, request);
	}
	
	/**
	 * Unlike removeTask, this also cancels the request before it drops the map entry.
	 */
	private void cancelTask(final Location location){
		if(location == null || this.tasks == null){
			return;
		}
		final RequestManager task = this.tasks.get(location.location_id);
		if(task != null){
			task.cancel();
			this.tasks.remove(location.location_id);
		}
	}
	
	/**
	 * Called from response callbacks, where the request is already finished, so it only forgets
	 * it.
	 */
	private void removeTask(final Location location){
		if(location == null || this.tasks == null){
			return;
		}
		this.tasks.remove(location.location_id);
	}
	
	/**
	 * Cancels every pending request and empties the map; a later load can reuse the same
	 * locations.
	 */
	public void cancelAll(){
		if(this.tasks == null){
			return;
		}
		for(Map.Entry<Integer, RequestManager> taskEntry : this.tasks.entrySet()){
			final RequestManager task = taskEntry.getValue();
			if(task != null){
				task.cancel();
			}
		}
		this.tasks.clear();
	}
	
	/**
	 * 以下方法为加载缓存进行展示
	 * @param location
	 */
	public void fillCachedData(final Location location){
		// Locations without a program or with a blank prog_id are ignored. A program type with no
		// case here also does nothing.
		if(location == null || location.prog == null || !StringUtils.isNotBlank(location.prog.prog_id)){
			return;
		}
		// Each case reads the same AppCache entry that the matching loader saves to. Types 1 and 2
		// share one works entry.
		switch(location.prog.getHomepageProgType()){
		case 17:
			final VideoTemplateListResult templateListResult = AppCache.getVideoSamples(location.prog.prog_id);
			// On a cache miss, or with no listener set, the location stays untouched and no
			// callback fires.
			if(templateListResult != null && this.listener != null){
				location.mVideos = templateListResult.templates;
				this.listener.onLoaded(location);
			}
			break;
		case 65:
			final SpeakersQryByProgResult speakersQryByProgResult = AppCache.getVirtualAnchorsByProgram(location.prog.prog_id);
			if(speakersQryByProgResult != null && this.listener != null){
				location.mSpeakers = speakersQryByProgResult.speakers;
				this.listener.onLoaded(location);
			}
			break;
		case 1:
			final WorksQryByProgResult worksQryByProgResult = AppCache.getSampleWorks(location.prog.prog_id);
			if(worksQryByProgResult != null && this.listener != null){
				location.mWorks = worksQryByProgResult.works;
				this.listener.onLoaded(location);
			}
			break;
		case 2:
			final WorksQryByProgResult privateWorksQryByProgResult = AppCache.getSampleWorks(location.prog.prog_id);
			if(privateWorksQryByProgResult != null && this.listener != null){
				location.mWorks = privateWorksQryByProgResult.works;
				this.listener.onLoaded(location);
			}
			break;
		case 81:
			final CategoryQryByProgResult categoryQryByProgResult = AppCache.getCategoryByProgram(location.prog.prog_id);
			if(categoryQryByProgResult != null && this.listener != null){
				location.mCategorys = categoryQryByProgResult.categories;
				this.listener.onLoaded(location);
			}
			break;
		case 49:
			final Banners_qryResult banners_qryResult = AppCache.getBanners(NumberUtils.parseNumber(location.prog.prog_id));
			if(banners_qryResult != null && this.listener != null){
				location.mBanners = banners_qryResult.banners;
				this.listener.onLoaded(location);
			}
			break;
		}
	}
	
	/**
	 * 以下方法为数据加载
	 * @param location
	 */
	public void load(final Location location){
		if(location == null || location.prog == null || !StringUtils.isNotBlank(location.prog.prog_id)){
			return;
		}
		// Types 1 and 2 both go to loadWorks. Any other type sends no request.
		switch(location.prog.getHomepageProgType()){
		case 17:
			loadVideos(location);
			break;
		case 65:
			loadSpeakers(location);
			break;
		case 1:
			loadWorks(location);
			break;
		case 2:
			loadWorks(location);
			break;
		case 81:
			loadCategories(location);
			break;
		case 49:
			loadBanners(location);
			break;
		}
	}
	
}
