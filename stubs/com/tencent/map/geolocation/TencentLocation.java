/* Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not present: no location fix is ever delivered. */
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
	List<TencentPoi> getPoiList();

	String getProvince();
}
