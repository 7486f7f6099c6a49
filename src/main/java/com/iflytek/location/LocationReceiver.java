/*
 * Receives Tencent location callbacks, wraps each fix and error code in a LocationEvent and posts
 * it on an EventBus; stopLocation detaches this listener from the location manager so callbacks
 * stop.
 */
package com.iflytek.location;

import android.content.Context;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import de.greenrobot.event.EventBus;

public class LocationReceiver implements TencentLocationListener {

	private EventBus eventBus;
	/**
	 * 停止定位
	 */
	public void stopLocation(Context context){
		// Any exception while removing updates is logged and swallowed, so stopLocation does not
		// throw from it.
		try {
			TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
			locationManager.removeUpdates(this);
		} catch (Exception e) {
			Log.e("geotrace", e.getMessage());
		}
	}
	
	public void unregisterSubscriber(Object eventType) {  
		// With no bus set there is nothing to unregister, so the call does nothing.
		if( eventBus != null) {
			eventBus.unregister(eventType); 
		}
    }  
	
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		LocationEvent locationEvent = new LocationEvent(location, error);
		eventBus.post(locationEvent);
	}
	
	@Override
	public void onStatusUpdate(String arg0, int arg1, String arg2) {
		
	}
}
