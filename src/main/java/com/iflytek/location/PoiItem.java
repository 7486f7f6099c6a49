/*
 * Wraps one Tencent POI and is created only within this package.
 */
package com.iflytek.location;

import com.tencent.map.geolocation.TencentPoi;

public class PoiItem {

	private TencentPoi poi;

	PoiItem(TencentPoi poi) {
		this.poi = poi;
	}
	
}
