/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not present: the manager keeps
 * no listeners and never delivers a location fix.
 */
package com.tencent.map.geolocation;

import android.content.Context;

public class TencentLocationManager {
	private static TencentLocationManager sInstance;

	private TencentLocationManager() {
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TencentLocationManager();
		}
		return sInstance;
	}

	public void removeUpdates(TencentLocationListener listener) {
	}
}
