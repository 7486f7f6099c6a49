/*
 * Runnable that performs one ACache write off the caller's thread. Any Throwable is caught, logged
 * with the key, and printed, so a failed write never reaches the executor.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import java.io.Serializable;

public class CacheWriteTask implements Runnable {
	
	private final ACache cache;
	private final int duration;
	private final String key;
	private final Serializable value;
	
	public CacheWriteTask(final String key, final Serializable value, final int duration, final ACache cache){
		this.key = key;
		this.value = value;
		this.duration = duration;
		this.cache = cache;
	}

	@Override
	public void run() {
		try {
			cache.put(key, value, duration);
		} catch(final Throwable e){
			Log.e("devuser", "存储" + key + "失败");
			e.printStackTrace();
		}
	}

}
