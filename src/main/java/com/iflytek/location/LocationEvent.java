/*
 * Wraps one Tencent location fix and its error code for posting as an event, converting each
 * non-null POI in the fix into a PoiItem when constructed.
 */
package com.iflytek.location;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * 将腾讯定位返回数据转换为事件
 */
public class LocationEvent {

	public int codeNone = 0;
	public int codeOne = 1;
	public int codeTwo = 2;
	public int codeFour = 4;
	public int codeNotFound = 404;
	private TencentLocation location;
	private ArrayList<PoiItem> poiItems;
	private int errorCode;
	
	LocationEvent(TencentLocation location, int errorCode) {
		this.location = location;
		// location must be non-null, since its POI list is read right away.
		List<TencentPoi> list = this.location.getPoiList();
		// A null or empty POI list leaves poiItems null rather than an empty list.
		if(list != null  && list.isEmpty() == false) {
			poiItems = new ArrayList<PoiItem>(list.size());
			for (TencentPoi tencentPoi : list) {
				if(tencentPoi != null){
					poiItems.add(new PoiItem(tencentPoi));
				}
			}
		}
		this.errorCode = errorCode;
	}
	
	/** 省份 */
	public String getProvince() { return location.getProvince(); }
	
}
