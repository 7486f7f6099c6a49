/* Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not present: no location fix is ever delivered. */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
