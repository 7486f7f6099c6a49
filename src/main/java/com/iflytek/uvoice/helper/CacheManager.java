/*
 * Static facade over one process-wide ACache, named after the app's package. init must run before
 * anything else: it builds the singleton once, borrows AppCache's executor, and then empties the
 * cache on every call. Reads go straight to ACache. Writes are queued as CacheWriteTask jobs on
 * the shared executor, so a read right after a put can still miss. Typed get/save pairs build
 * their keys from a fixed prefix plus an id.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.musicplayer.Segment;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class CacheManager {
	
	private final ACache cache;
	/**
	 * Set by init from AppCache after construction, so AppCache.init must have run before any put.
	 */
	private ExecutorService executor;
	
	private static CacheManager instance;
	
	private CacheManager(final Context context){
		
		// The cache name is the package name, so every CacheManager call reads and writes one
		// shared store.
		this.cache = ACache.get(context, context.getPackageName());
	}
	
	/**
	 * If init has not run, requireInstance throws. That exception is caught and printed, so
	 * callers only ever see null, never an exception.
	 */
	public static final Object getObject(final String key){
		final CacheManager instance;
		try {
			instance = CacheManager.requireInstance();
			if(instance == null){
				return null;
			}
		} catch(final Exception e){
			e.printStackTrace();
			return null;
		}
		final ACache cache = instance.getCache();
		if(cache != null){
			return cache.getAsObject(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Does nothing before init. After init, it wipes every entry, including ones written by
	 * earlier sessions.
	 */
	public static final void clear(){
		if(CacheManager.instance != null){
			CacheManager.instance.cache.clear();
		}
	}
	
	/**
	 * Only the first call creates the singleton and wires the executor. Every call, the first
	 * included, still ends in clear(), so calling init again discards all cached data.
	 */
	public static final void init(final Context context){
		if(CacheManager.instance == null){
			AppCache.init(context);
			CacheManager.instance = new CacheManager(context);
			CacheManager.instance.executor = AppCache.getInstance().executor;
		}
		CacheManager.clear();
	}
	
	public static final boolean put(final String key, final Serializable object){
		// Passes -1 to ACache unchanged as the duration.
		return CacheManager.putWithExpiry(key, object, -1);
	}
	
	/**
	 * Returns true once the write is queued, not once it is stored. A failure inside the task is
	 * only logged by CacheWriteTask.
	 */
	public static final boolean putWithExpiry(final String key, final Serializable object, final int expiryTime){
		final CacheManager instance;
		try {
			instance = CacheManager.requireInstance();
			if(instance == null){
				return false;
			}
		} catch(final Exception e){
			e.printStackTrace();
			return false;
		}
		final ACache cache = instance.getCache();
		if(cache != null){
			final CacheWriteTask writeTask = new CacheWriteTask(key, object, expiryTime, cache);
			// The write runs on the shared executor, so put returns before ACache holds the value.
			instance.executor.execute(writeTask);
			return true;
		} else {
			return false;
		}
	}

    public static SpeakerWorksQryResult getSpeakerWorks(String userId) {

        // String.format turns a null id into the text "null", so a null userId reads the key
        // "speakerworks_null".
        Object obj = getObject(String.format("speakerworks_%s", userId));
        if(obj != null && (obj instanceof SpeakerWorksQryResult)){
            return (SpeakerWorksQryResult) obj;
        }
        return null;
    }

    public static void saveSpeakerWorks(SpeakerWorksQryResult result, String userId) {
        // A null result is skipped, so it never overwrites an existing entry.
        if (result != null) {
            put(String.format("speakerworks_%s", userId), result);
        }
    }

    /**
     * Throws NullPointerException before init. Both callers catch it and return null or false.
     */
    private static final CacheManager requireInstance(){
		if(instance == null){
			throw new NullPointerException("还没有调用初始化函数");
		} else {
			return CacheManager.instance;
		}
	}

    /**
     * 查询歌词片段列表缓存数据
     */
    public static ArrayList<Segment> getLrcList(String orgCode) {
        // Unlike the other getters, this one casts without an instanceof check.
        Object obj = CacheManager.getObject(String.format("createlrc_%s", orgCode));
        if (obj != null) {
            return (ArrayList<Segment>) obj;
        }
        return null;
    }

    /**
     * 更新歌词片段列表缓存。
     */
    public static void saveLrcList(ArrayList<Segment> lrcSegmentList, String orgCode) {
        if (lrcSegmentList != null) {
            CacheManager.put(String.format("createlrc_%s", orgCode), lrcSegmentList);
        }
    }


    /**
     * 查询标签列表缓存数据
     */
    public static TagsRequestResult getTags(String orgCode) {
        // The instanceof test also rejects null, so the separate null check adds nothing.
        Object obj = CacheManager.getObject(String.format("tags_list_%s", orgCode));
        if (obj != null && (obj instanceof TagsRequestResult)) {
            return (TagsRequestResult) obj;
        }

        return null;
    }

    /**
     * 更新标签列表缓存。
     */
    public static void saveTags(TagsRequestResult result, String orgCode) {
        if (result != null) {
            CacheManager.put(String.format("tags_list_%s", orgCode), result);
        }
    }

    /**
     * 查询文本样例列表缓存数据
     */
    public static TextTemplatesRequestResult getTextTemplates(String orgCode) {
        Object obj = CacheManager.getObject(String.format("text_sample_result_%s", orgCode));
        if (obj != null && (obj instanceof TextTemplatesRequestResult)) {
            return (TextTemplatesRequestResult) obj;
        }
        return  null;
    }

    /**
     * 更新文本样例列表缓存。
     */
    public static void saveTextTemplates(TextTemplatesRequestResult result, String orgCode) {
        if (result != null) {
            CacheManager.put(String.format("text_sample_result_%s", orgCode), result);
        }
    }

    public ACache getCache() {
        return cache;
    }
}
