/*
 * Keeps serialized app data, such as network query results, config, drafts and offline work
 * requests, in a ten-entry memory LRU backed by a persistent disk store. All public access goes
 * through static methods that reach a lazily created singleton. Reads check memory first and fall
 * back to disk. Writes are queued on a three-thread executor as CacheWriteTask jobs, so a save
 * returns before the data is on disk. The typed save/get pairs only build string keys from their
 * arguments and check the read value with instanceof, returning null on a miss or a type mismatch.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.OfflineQryParamHolder;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCache {
	
	/**
	 * 持久数据
	 */
	private final ACache diskCache;
	/**
	 * 内存中
	 */
	private final LruCache<String, Object> memoryCache;

	private final HashSet<String> keys = new HashSet<String>();

	/**
	 * Created on the first getInstance or init call and never replaced after that, so the context
	 * passed first is the one kept.
	 */
	private static AppCache instance = null;
	/**
	 * Runs every queued disk write and any task handed to post. With three core threads, two saves
	 * of the same key can finish in either order.
	 */
	public ExecutorService executor = Executors.newScheduledThreadPool(3);
    
    private AppCache(Context context){
    	
    	// Disk entries live under a store named after the package plus ".forever", so they survive
    	// process restarts.
    	diskCache = ACache.get(context,context.getPackageName() + ".forever");
    	
		// LruCache counts each entry as size 1 by default, so this holds at most ten objects
		// before the least recently used one is evicted.
		memoryCache = new LruCache<String, Object>(10);
    }
    
    /**
     * Wraps the list in one Serializable object of its own class, so getLocalBgMusic can recognise
     * it with instanceof on read.
     */
    public static class BgMusicHolder implements Serializable
    {
        public ArrayList<BgMusic> items;
    }
    
    /**
     * Creates the singleton from the application's context when init has not been called yet, so
     * static helpers work before explicit setup.
     */
    public static AppCache getInstance()
    {
    	if(instance == null) {
    		
    		Context context = UVoiceApplication.getInstance().getApplicationContext();
	    	// Throws only when the application object returns no context. getCachedOfType,
	    	// saveWithExpiry, post and remove catch it and report failure instead.
	    	if(context == null)
	    		throw new NullPointerException("还没有调用初始化函数,并且无法通过Application初始化");
    		
    		init(context);
    	}
    		
    	return instance;
    }
    
    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to a shorter-lived context such as an activity. Calls after the first do nothing.
     */
    public static void init(Context context) {
    	
    	if(instance == null) {
    		instance = new AppCache(context.getApplicationContext());
    	}
    }
    
    /**
     * Looks the speaker up by speaker_no and expects any stored value to be an Integer.
     * Integer.MIN_VALUE is returned as the marker for no entry.
     */
    public static int getCachedSpeakerId(final Speaker speaker) {
    	
 		Object val = AppCache.getCached(speaker.speaker_no);
		if(val != null)
		    return (Integer)val;
		return Integer.MIN_VALUE;
	}
	

    public static Object getCached(String key) { 
    	return getCachedOfType(key, null); 
    }
      
    
    /**
     * Passing null for clazz accepts a memory hit of any class. A memory value of a different
     * class is evicted and the disk copy is read instead. The disk value is returned as read, so
     * typed callers still check it with instanceof. Every failure to get the instance yields null
     * rather than an exception.
     */
    public static Object getCachedOfType(String key, Class<?> clazz)
    {
        Object val = null;
        AppCache inst;
        
        try {
        	inst = getInstance();
        	if(inst == null) 
        		return null;
        } catch (Exception e) {
			e.printStackTrace();
			return null;
		}

        // The memory LRU is filled only by saveOfflineWorks. Other saves go straight to the disk
        // queue, so most reads fall through to the disk lookup below.
        Object memVal = inst.memoryCache.get(key);
        if(memVal != null)
        {
        	// The class must match exactly: a subclass instance counts as a mismatch here.
        	if(clazz == null || memVal.getClass() == clazz)
        		return memVal;
        	
        	inst.memoryCache.remove(key);
        }
        	
	    if(inst.diskCache != null)
	    {
	        long start = System.currentTimeMillis();

		    // Reads and deserializes the object synchronously on the calling thread. A save queued
		    // moments ago may not be on disk yet, and then this returns null or an older value.
		    val = inst.diskCache.getAsObject(key);
			if (inst.keys.contains(key) && val != null && clazz != null && val.getClass() == clazz) {
			}
                
	        // The disk read time is logged at verbose level under the "cache_perf" tag for each
	        // lookup that reaches the disk store.
	        long elapse = System.currentTimeMillis() - start;
	        Log.v("cache_perf", "加载数据耗时：" + elapse + ", key = " + key);
	    }
        
        return val;
    }

	/**
	 * 按天数保存，天数换算为秒
	 */
	public static boolean saveForDays(String key, Serializable value, int days) {
		// Converts days to seconds: 7 days gives 60*60*24*7 = 604800. The product is an int, so it
		// stays in range only up to 24855 days.
		return saveWithExpiry(key, value, 60 * 60 * 24 * days, false);
	}

	public static boolean saveForever(String key, Serializable value, boolean force) {
		// An expiry of -1 is passed to the disk write task to mean no expiry.
		return saveWithExpiry(key, value, -1, force);
	}
    
    /**
     * Returns true as soon as the write is queued, not when it completes. It returns false only
     * when the instance cannot be obtained or the disk store is absent. The memory cache is left
     * untouched, so an older memory entry for the key can still be served by getCachedOfType.
     */
    public static boolean saveWithExpiry(final String key, final Serializable value, final int expires, boolean force)
    {
  	  boolean ret = false;
  	  AppCache inst;
        try {
      	  inst = getInstance();
      	  if(inst == null)
      		  return false;
        } catch (Exception e) {
			e.printStackTrace();
			return false;
        }
      	  
	  if(inst.diskCache != null)
	  {
	      CacheWriteTask task = new CacheWriteTask(key, value, expires, inst.diskCache);
	      inst.executor.execute(task);

      	  ret = true;
	  }
      
      return ret;
    }
    
    /**
     * Runs an arbitrary task on the same three-thread executor used for cache writes. It returns
     * false only when the singleton cannot be created.
     */
    public static boolean post(final Runnable task)
    {
      AppCache inst;
        try {
      	  inst = getInstance();
      	  if(inst == null)
      		  return false;
      } catch (Exception e) {
			e.printStackTrace();
          return false;
      }
      
      inst.executor.execute(task);
      return true;
    }
    
    /**
     * Removes the key from memory and disk on the calling thread. A write for the same key still
     * waiting in the executor can land afterwards and bring the entry back.
     */
    public static void remove(String key)
    {
      AppCache inst;
        try {
      	  inst = getInstance();
      	  if(inst == null)
      		  return;
        } catch (Exception e) {
			e.printStackTrace();
			return;
        }
      	  
      inst.memoryCache.remove(key);
	  if(inst.diskCache != null)
	  {
	      inst.diskCache.remove(key);
	  }
    }
    

    /**
     * A null draft is ignored, and each save replaces the single "create_draft" entry.
     * clearCreateDraft removes it.
     */
    public static void saveDraft(Draft draft)
    {
        if(draft != null)
            AppCache.saveForever("create_draft", draft, false);
    }
    
    /**
     * APP通用设置
     */
    public static void saveAppBaseConfig(AppBaseConfigResult result)
    {
        if(result != null) {
            AppCache.saveForever("app_base_config", result, false);

            // Besides caching the config, copies its version_num into the global
            // AppConstants.maxRetry each time a config is saved.
            AppConstants.maxRetry = result.version_num;

            // Hands each splash image URL to the image loader for prefetching, so the images can
            // be ready before they are shown.
            if(result.splash_pics != null && result.splash_pics.length > 0)
            {
                for(String url : result.splash_pics)
                {
                    ImageLoader.prefetch(url, null);
                }
            }
        }
    }

    public static AppBaseConfigResult getAppBaseConfig()
    {
        // The format call has no arguments and yields the plain key "app_base_config", the same
        // key saveAppBaseConfig writes.
        Object val = AppCache.getCached(String.format("app_base_config"));
        if(val != null && val instanceof AppBaseConfigResult)
            return (AppBaseConfigResult)val;

        Log.e("AppBaseConfigResult", "AppBaseConfigResult is null");
        return null;
    }

    /**
     * APP分享配置
     */
    public static void saveSharingConfig(App_cfg_sharingResult result, int appcode) {
        if(result != null) {
            // Keys differ per app code: appcode 3 gives "sharingconfig_3".
            String key = String.format("sharingconfig_%s", appcode);
            AppCache.saveForever(key, result, false);
        }
    }

    public static App_cfg_sharingResult getSharingConfig(int appcode)
    {
        Object val = AppCache.getCached(String.format("sharingconfig_%s", appcode));
        return val != null && val instanceof App_cfg_sharingResult ? (App_cfg_sharingResult)val : null;
    }

    /**
     * 默认合成子服务
     */
    public static void saveSynthServer(App_cfg_synth_serverResult result)
    {
        if(result != null)
        {
            String key = String.format("appsynthserver");
            AppCache.saveForever(key, result, false);
        }
    }

    public static App_cfg_synth_serverResult getSynthServer()
    {
        Object val = AppCache.getCached(String.format("appsynthserver"));
        return val != null && val instanceof App_cfg_synth_serverResult ? (App_cfg_synth_serverResult)val : null;
    }

    /**
     * 轮播图片查询
     */
    public static void saveBannersByIndex(Banners_qryResult result, int position)
    {
        if(result != null)
        {
            String key = String.format("banners_%s", position);
            AppCache.saveForever(key, result, false);
        }
    }

    public static void saveBannersByTag(Banners_qryResult result, int appid, String tag)
    {
        if(result != null)
        {
            String key = String.format("banners_%s_%s", appid, tag);
            AppCache.saveForever(key, result, false);
        }
    }

    public static void saveBannersByName(Banners_qryResult result, String name)
    {
        if(result != null)
        {
            String key = String.format("banners_%s", name);
            AppCache.saveForever(key, result, false);
        }
    }

    /**
     * 分类查询背景音乐
     */
    public static void saveBgMusicResult(Bgmusics_qry_by_categResult result, String name)
    {
        if(result != null)
        {
            String key = String.format("bgmusic_result_%s", name);
            AppCache.saveForever(key, result, false);
        }
    }

    /**
     * Returns the cached list after dropping local music entries (mType 1) that no longer qualify.
     * If any were dropped, the trimmed list is saved back under the same name.
     */
    public static Bgmusics_qry_by_categResult getBgMusicResult(String name)
    {
        Object val = AppCache.getCached(String.format("bgmusic_result_%s", name));
        if(val == null || !(val instanceof Bgmusics_qry_by_categResult))
            return null;

        Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult)val;
        if(result.size() > 0)
        {
            // The limits come from the saved app config. Without one, the defaults below are used.
            AppBaseConfigResult config = getAppBaseConfig();
            int minDuration;
            int minSize;
            int maxSize;
            if(config != null)
            {
                minDuration = config.getLocmusic_duration_min();
                minSize = config.getLocmusic_size_min();
                maxSize = config.getLocmusic_size_max();
            }
            else
            {
                // With these defaults, a local track must be at least 100*1024 = 102400 in mSize
                // and at most 20*1024*1024 = 20971520, and at least 20 in audio_duration.
                minSize = 100;
                minDuration = 20;
                maxSize = 20;
            }

            // The size before filtering decides whether the trimmed result has to be persisted
            // again.
            int oldSize = result.size();
            // 移除文件已不存在或时长、大小（KB下限、MB上限）不符合配置的本地音乐
            for(int i = 0; i < result.size(); i++)
            {
                BgMusic music = result.bgmusics.get(i);
                // Only local entries are checked. Items of any other mType are kept whatever their
                // file or size.
                if(music.mType == 1 && (!FileHelper.exists(music.mLocalSrcPath)
                        || music.audio_duration < minDuration || music.mSize < minSize * 1024
                        || music.mSize > maxSize * 1024 * 1024))
                {
                    result.bgmusics.remove(i);
                    // Stepping i back after a removal makes the loop look at the element that just
                    // shifted into slot i, so no neighbour is skipped.
                    i--;
                }
            }

            // The re-save is queued asynchronously. The same object, already trimmed, is returned
            // to the caller right away.
            if(oldSize != result.size())
                saveBgMusicResult(result, name);
        }
        return result;
    }

    /**
     * 根据领域查询发音人
     */
    public static void saveAnchorListByProgram(SpeakersQryByProgResult result, String prog)
    {
        if(result != null)
        {
            String key = String.format("virtualanchorlist_byprog_%s", prog);
            AppCache.saveForever(key, result, false);
        }
    }
    public static SpeakersQryByProgResult getVirtualAnchorsByProgram(String prog)
    {
        Object val = AppCache.getCached(String.format("virtualanchorlist_byprog_%s", prog));
        return val != null && val instanceof SpeakersQryByProgResult ? (SpeakersQryByProgResult)val : null;
    }

    /**
     * 根据领域查询分类
     */
    public static void saveCategoryByProgram(CategoryQryByProgResult result, String prog)
    {
        if(result != null)
        {
            String key = String.format("categoryqry_byprog_%s", prog);
            AppCache.saveForever(key, result, false);
        }
    }
    
    public static CategoryQryByProgResult getCategoryByProgram(String prog)
    {
        Object val = AppCache.getCached(String.format("categoryqry_byprog_%s", prog));
        return val != null && val instanceof CategoryQryByProgResult ? (CategoryQryByProgResult)val : null;
    }
    
    
    /**
     * 首页推荐分类
     */
    public static void saveRecommendProgram(ProgQryResult result)
    {
        if(result != null)
        {
            AppCache.saveForever("recommend_prog", result, false);
        }
    }
    
    /**
     * 根据分类类型查询发音人
     */
    public static void saveAnchorListByCategory(SpeakersQryByCategResult result, String category)
    {
        if(result != null)
        {
            String key = String.format("virtualanchorlist_byctg_%s", category);
            AppCache.saveForever(key, result, false);
        }
    }
    
    public static SpeakersQryByCategResult getVirtualAnchorsByCateg(String category)
    {
        Object val = AppCache.getCached(String.format("virtualanchorlist_byctg_%s", category));
        return val!=null && val instanceof SpeakersQryByCategResult ? (SpeakersQryByCategResult)val : null;
    }
    
    /**
     * Reads the same "virtualanchorlist_byctg_" key as getVirtualAnchorsByCateg, so both return
     * the same entry.
     */
    public static SpeakersQryByCategResult getVirtualAnchorsByCategTag(String category)
    {
        Object val = AppCache.getCached(String.format("virtualanchorlist_byctg_%s", category));
        return val!=null && val instanceof SpeakersQryByCategResult ? (SpeakersQryByCategResult)val : null;
    }
    

    /**
     * 地点查询
     */
    public static void saveLocation(LocationQryResult result)
    {
        if(result != null)
        {
            String key = String.format("location_qry");
            AppCache.saveForever(key, result, false);
        }
    }

    public static LocationQryResult getLocation()
    {
        Object val = AppCache.getCached("location_qry");
        return val != null && val instanceof LocationQryResult ? (LocationQryResult)val : null;
    }

    /**
     * 根据领域或者发音人分类查询作品
     */
    public static void saveSampleWorks(WorksQryByProgResult result, String prog)
    {
        if(result != null)
        {
            // This key is shared with saveSampleRequest. Whichever type was saved last wins, and
            // the getter for the other type then returns null because of its instanceof check.
            String key = String.format("sample_result_%s", prog);
            AppCache.saveForever(key, result, false);
        }
    }
    
    public static WorksQryByProgResult getSampleWorks(String prog)
    {
        Object val = AppCache.getCached(String.format("sample_result_%s", prog));
        return val != null && val instanceof WorksQryByProgResult ? (WorksQryByProgResult)val : null;
    }

    public static void saveSampleRequest(WorksRequestResult result, String prog)
    {
        if(result != null)
        {
            String key = String.format("sample_result_%s", prog);
            AppCache.saveForever(key, result, false);
        }
    }

    /**
     * Returns null when the shared "sample_result_" entry currently holds a WorksQryByProgResult.
     */
    public static WorksRequestResult getSampleRequest(String prog)
    {
        Object val = AppCache.getCached(String.format("sample_result_%s", prog));
        return val != null && val instanceof WorksRequestResult ? (WorksRequestResult)val : null;
    }
    
    /**
     * 作品查询
     */
    public static void saveWorks(WorksQryResult result, String category)
    {
        if(result != null)
        {
            String key = String.format("works_result_%s", category);
            AppCache.saveForever(key, result, false);
        }
    }

    public static WorksQryResult getWorks(String category)
    {
        Object val = AppCache.getCached(String.format("works_result_%s", category));
        return val != null && val instanceof WorksQryResult ? (WorksQryResult)val : null;
    }

    public static User_works_qry_singleResult getUserWorks(String works_id)
    {
        Object val = AppCache.getCached(String.format("userworks_result_%s", works_id));
        return val != null && val instanceof User_works_qry_singleResult ? (User_works_qry_singleResult)val : null;
    }

    public static void saveUserWorks(User_works_qry_singleResult result, String works_id) {
        if(result != null) {
            String key = String.format("userworks_result_%s", works_id);
            AppCache.saveForever(key, result, false);
        }
    }

    public static VideoWorksDetailResult getVideoWorksDetail(String works_id)
    {
        Object val = AppCache.getCached(String.format("videoworksdetail_result_%s", works_id));
        return val != null && val instanceof VideoWorksDetailResult ? (VideoWorksDetailResult)val : null;
    }

    public static void saveVideoWorksDetail(VideoWorksDetailResult result, String works_id) {
        if(result != null) {
            String key = String.format("videoworksdetail_result_%s", works_id);
            AppCache.saveForever(key, result, false);
        }
    }


    public static OfflineQryParamHolder getOfflineWorks() {

        Object object = AppCache.getCached("offline_work_request_virtual");
        return object != null && object instanceof OfflineQryParamHolder ? (OfflineQryParamHolder)object : null;
    }

    /**
     * Read-modify-write on the single offline request list. A missing list starts a new holder,
     * and duplicate params are appended without any check.
     */
    public static void addOfflineWork(OfflineQryParm param) {
        if(param == null)
            return;

        // A memory hit returns the cached holder object itself, so the add below changes the
        // cached copy directly before it is saved.
        OfflineQryParamHolder holder = getOfflineWorks();
        if(holder == null)
        {
            holder = new OfflineQryParamHolder();
        }

        holder.params.add(param);

        saveOfflineWorks(holder);

    }

    /**
     * Matches on works_id and removes only the first entry whose works_id is non-blank and equal
     * to the given one. A param with a null works_id never matches.
     */
    public static void removeOfflineWork(OfflineQryParm param) {

        if(param == null)
            return;

        OfflineQryParamHolder holder = getOfflineWorks();
        if(holder == null || holder.params.isEmpty())
            return;

        int cnt = holder.params.size();
        for(int i = 0; i < cnt; ++i)
        {
            OfflineQryParm p = holder.params.get(i);
            if(StringUtils.isNotBlank(p.works_id) && p.works_id.equals(param.works_id))
            {
                holder.params.remove(p);
                // The old entry is removed first because saveOfflineWorks returns early on an
                // empty list. Removing the last request therefore leaves no entry at all instead
                // of the old one.
                clearOfflineWorks();
                saveOfflineWorks(holder);
                break;
            }
        }
    }

    public static void clearOfflineWorks() {
        remove("offline_work_request_virtual");
    }

    /**
     * Empty or null holders are never written. Callers that empty the list rely on
     * clearOfflineWorks to drop the stored copy.
     */
    public static void saveOfflineWorks(OfflineQryParamHolder holder)
    {
        if(holder == null || holder.params == null || holder.params.isEmpty())
            return;

        try {
            // Putting the holder in memory first lets getOfflineWorks see the change at once,
            // before the queued disk write completes.
            getInstance().memoryCache.put("offline_work_request_virtual", holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppCache.saveForever("offline_work_request_virtual", holder, false);
    }
    
    /*
     * 根据分类类型查询发音人
     */
    public static void saveVirtualAnchorList(SpeakersQryByCategResult result)
    {
        if(result != null)
        {
            String key = "virtualanchorlist";
            AppCache.saveForever(key, result, false);
        }
    }
    
    public static SpeakersQryByCategResult getVirtualAnchorList()
    {
        Object val = AppCache.getCached("virtualanchorlist");
        return val!=null && val instanceof SpeakersQryByCategResult ? (SpeakersQryByCategResult)val : null;
    }

    public static void saveVideoWorksList(VideoWorksListResult result, String name) {

        if(result != null) {
            String key = String.format("video_works_result_%s", name);
            AppCache.saveForever(key, result, false);
        }
    }

    public static VideoWorksListResult getVideoWorksList(String name) {
        Object val = AppCache.getCached(String.format("video_works_result_%s", name));
        return val != null && val instanceof VideoWorksListResult ? (VideoWorksListResult) val : null;
    }

    public static void saveVideoTemplates(VideoTemplatesRequestResult result, String name)
    {
        if(result != null)
        {
            // This key prefix is shared with saveVideoSamples. Only the type saved last is
            // returned by its matching getter.
            String key = String.format("video_sample_result_%s", name);
            AppCache.saveForever(key, result, false);
        }
    }

    public static VideoTemplatesRequestResult getVideoTemplates(String name)
    {
        Object val = AppCache.getCached(String.format("video_sample_result_%s", name));
        return val != null && val instanceof VideoTemplatesRequestResult ? (VideoTemplatesRequestResult)val : null;
    }

    public static void saveVideoSamples(VideoTemplateListResult result, String name)
    {
        if(result != null)
        {
            String key = String.format("video_sample_result_%s", name);
            AppCache.saveForever(key, result, false);
        }
    }
    public static VideoTemplateListResult getVideoSamples(String name)
    {
        Object val = AppCache.getCached(String.format("video_sample_result_%s", name));
        return val != null && val instanceof VideoTemplateListResult ? (VideoTemplateListResult)val : null;
    }

    /**
     * 获取视频模版详细信息
     */
    public static void saveVideoDetail(Video_template_detailResult result, String name)
    {
        if(result != null)
        {
            String key = String.format("videodetail_result_%s", name);
            AppCache.saveForever(key, result, false);
        }
    }
    public static Video_template_detailResult getVideoDetail(String name)
    {
        Object val = AppCache.getCached(String.format("videodetail_result_%s", name));
        return val != null && val instanceof Video_template_detailResult ? (Video_template_detailResult)val : null;
    }

    public static Banners_qryResult getBanners(int position)
    {
        // Index and name variants build the same "banners_%s" key, so position 2 and the name "2"
        // read and write one entry.
        Object val = AppCache.getCached(String.format("banners_%s", position));
        return val != null && val instanceof Banners_qryResult ? (Banners_qryResult)val : null;
    }

    public static Banners_qryResult getBannersByTag(int appid, String tag)
    {
        Object val = AppCache.getCached(String.format("banners_%s_%s", appid, tag));
        return val != null && val instanceof Banners_qryResult ? (Banners_qryResult)val : null;
    }

	public static Banners_qryResult getBannersByName(String position)
	{
        Object val = AppCache.getCached(String.format("banners_%s", position));
        return val != null && val instanceof Banners_qryResult ? (Banners_qryResult)val : null;
	}

	/**
	 * 发音人查询
	 */
    public static void saveAnchorList(SpeakersQryByCategResult result, int position, String categoryId)
    {
        if(result != null)
        {
            // Both position and category id are part of the key: position 1 and category "a" give
            // "anchor_list_1_a".
            String key = String.format("anchor_list_%s_%s", position, categoryId);
            AppCache.saveForever(key, result, false);
        }
    }

	public static SpeakersQryByCategResult getAnchorList(int position, String categoryId)
	{
        Object val = AppCache.getCached(String.format("anchor_list_%s_%s", position, categoryId));
        return val != null && val instanceof SpeakersQryByCategResult ? (SpeakersQryByCategResult)val : null;
	}

	public static void saveMyWorks(Qry_user_works_listResult result, String name, int create_flag)
	{
        if(result != null)
        {
          // The create flag is part of the key, so each flag value for the same name has its own
          // entry.
          String key = String.format("myworks_result_%s_%s", name, create_flag);
          AppCache.saveForever(key, result, false);
        }
	}
	
	public static Qry_user_works_listResult getMyWorks(String name, int create_flag)
	{
        Object val = AppCache.getCached(String.format("myworks_result_%s_%s", name, create_flag));
        return val != null && val instanceof Qry_user_works_listResult ? (Qry_user_works_listResult)val : null;
	}
    
    /**
     * 用户充值记录查询
     */
    public static void saveRechargeRecords(Recharge_order_listResult result, String phoneno)
    {
        if(result != null)
        {
          // Records are kept per phone number, and a null phone number becomes the text "null" in
          // the key.
          String key = String.format("recharge_record_list_%s", phoneno);
          AppCache.saveForever(key, result, false);
        }
    }
	public static Recharge_order_listResult getRechargeRecords(String phoneno)
    {
        Object val = AppCache.getCached(String.format("recharge_record_list_%s", phoneno));
        return val != null && val instanceof Recharge_order_listResult ? (Recharge_order_listResult)val : null;
    }
    
    /**
     * 用户消费记录查询
     */
    public static void saveConsumptionOrders(Pay_order_listResult result,String phoneno)
    {
        if(result != null)
        {
          String key = String.format("consumption_orders_%s", phoneno);
          AppCache.saveForever(key, result, false);
        }
    }
	public static Pay_order_listResult getConsumptionOrders(String phoneno)
    {
        Object val = AppCache.getCached(String.format("consumption_orders_%s", phoneno));
        return val != null && val instanceof Pay_order_listResult ? (Pay_order_listResult)val : null;
    }
    
    public static void clearCreateDraft()
    {
    	remove("create_draft");
    }
    
    public static User_drafts_list_qryResult getMyDrafts(String name)
    {
        Object val = AppCache.getCached(String.format("mydraft_result_%s",name));
        return val != null && val instanceof User_drafts_list_qryResult ? (User_drafts_list_qryResult)val : null;
    }
    
    public static void saveMyDrafts(User_drafts_list_qryResult result, String name)
    {
            if(result != null)
            {
                String key = String.format("mydraft_result_%s", name);
                AppCache.saveForever(key, result, false);
            }
    }

    /**
     * 用户收藏夹查询
     */
    public static User_favorites_qry_listResult getMyFavorites(String type)
    {
        Object val = AppCache.getCached(String.format("mystore_result_%s",type));
        return val != null && val instanceof User_favorites_qry_listResult ? (User_favorites_qry_listResult)val : null;
    }
    
    public static void saveMyFavorites(User_favorites_qry_listResult result, String type)
    {
            if(result != null)
            {
                String key = String.format("mystore_result_%s", type);
                AppCache.saveForever(key, result, false);
            }
    }
    
	/**
	 * 充值推荐套餐
	 */
    public static void saveRechargeRecommend(Recharge_recommend_listResult result, String phone_no)
    {
    	if(result != null)
        {
          String key = String.format("recharge_recommendlist_%s", phone_no);
          AppCache.saveForever(key, result, false);  
        }
    }
	public static Recharge_recommend_listResult getRechargeRecommend(String phone_no)
    {
     Object val = AppCache.getCached(String.format("recharge_recommendlist_%s", phone_no));
     return val != null && val instanceof Recharge_recommend_listResult ? (Recharge_recommend_listResult)val : null;
     }

	public static void saveBgMusicTags(TagsRequestResult tagsResult) {

		if(tagsResult != null)
			AppCache.saveForever("bgmusic_tags", tagsResult, false);
	}
	/**
	 * Any stored value that is not a TagsRequestResult is treated the same as a missing entry.
	 */
	public static TagsRequestResult getBgMusicTags() {
		Object obj = AppCache.getCached("bgmusic_tags");
    	if(obj != null)
    	{
    		if(obj instanceof TagsRequestResult )
    			return (TagsRequestResult)obj;
    		return null;
    	}
    	
    	return null;
	}
	/**
	 * Blank URLs are not stored. The URL is kept per user for 7 days through saveForDays.
	 */
	public static void saveLocalBgMusicUrl(String url, String userId) {
		if(!StringUtils.isBlank(url))
			saveForDays(String.format("localbgmusic_uploadurl_%s", userId), url, 7);
	}
	public static String getLocalBgMusicUrl(String userId) {
		
		Object obj = AppCache.getCached(String.format("localbgmusic_uploadurl_%s", userId));
        return obj != null && obj instanceof String ? (String)obj : null;
 
	}
	/**
	 * An empty list is still stored; only null is skipped. The list is stored inside a
	 * BgMusicHolder.
	 */
	public static void saveLocalBgMusic(ArrayList<BgMusic> validBgMusics) {
		
		if(validBgMusics != null)
		{
			BgMusicHolder holder = new BgMusicHolder();
			holder.items = validBgMusics;
			AppCache.saveForever("localbgmusic", holder, false);
		}
	}
	/**
	 * Returns the list held inside the stored holder, or null when no holder is cached.
	 */
	public static ArrayList<BgMusic> getLocalBgMusic() {
		Object obj = AppCache.getCached("localbgmusic");
		if(obj == null || !(obj instanceof BgMusicHolder))
			return null;
		BgMusicHolder holder = (BgMusicHolder)obj;
		return holder.items;
	}
	/**
	 * 背景音乐分类
	 */
	public static void saveBgMusicCategory(CategoryQryResult result) {
		if(result != null)
		{
			AppCache.saveForever("bgmusic_category", result, false);
		}
	}
	public static CategoryQryResult getBgMusicCategory() {
		Object obj = AppCache.getCached("bgmusic_category");
		if(obj == null || !(obj instanceof CategoryQryResult))
			return null;
		return (CategoryQryResult)obj;
	}
	public static void clearBgMusicCategory() {
		remove("bgmusic_category");
	}
	public static void saveRealAnchorList(SpeakersQryByCategResult speakersResult) {

		if(speakersResult != null)
		{
			String key = "realanchorlist";
			AppCache.saveForever(key, speakersResult, false);
		}
	}
	public static SpeakersQryByCategResult getRealAnchorList() {

		Object obj = AppCache.getCached("realanchorlist");
		if(obj != null && (obj instanceof SpeakersQryByCategResult))
		{
			return (SpeakersQryByCategResult)obj;
		}
		
		return null;
	}
	/**
	 * Shares the "textsample_prog" key with saveTextSampleProgram, so the two result types
	 * overwrite each other.
	 */
	public static void saveTextSampleTabs(TagsRequestResult requestResult) {
		if(requestResult != null)
		{
			AppCache.saveForever("textsample_prog", requestResult, false);
		}
	}
	public static void saveTextSampleProgram(ProgQryResult progQryResult) {
		if(progQryResult != null)
		{
			AppCache.saveForever("textsample_prog", progQryResult, false);
		}
	}
	public static void saveAudioTabs(TagsRequestResult requestResult) {
		if(requestResult != null)
		{
			AppCache.saveForever("audio_tabs", requestResult, false);
		}
	}
	public static void saveAnchorTabs(String prog,
			TagsRequestResult requestResult) {
		if(requestResult != null)
		{
			AppCache.saveForever(String.format("anchor_tabs_%s", prog), requestResult, false);
		}
	}
	
	public static void saveVideoProgram(ProgQryResult progQryResult) {
		if(progQryResult != null)
		{
			AppCache.saveForever("video_prog", progQryResult, false);
		}
	}

	/**
	 * The cast checks only that the stored value is a List; the element type is not checked. A
	 * missing entry returns null.
	 */
	public static List<Scene> getSceneList() {
		Object object = AppCache.getCached("scene_list");
		return (List<Scene>) object;
	}
}
