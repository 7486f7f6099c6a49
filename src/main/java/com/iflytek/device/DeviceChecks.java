/*
 * Static checks that compare the build's manufacturer or model string against fixed values, so
 * callers can branch on specific devices; the methods share no state and can be called in any
 * order.
 */
package com.iflytek.device;

import android.os.Build;

/**
 * 设备判断
 */
public class DeviceChecks {

	
	public static final boolean isMeizu(){
		// Exact, case-sensitive match on the manufacturer, unlike the model checks here, which
		// ignore case.
		return "Meizu".equals(Build.MANUFACTURER);
	}
	
	
	/**
	 * 判断是否为 M040/M045/M351/M355 机型
	 * @return 是否为其中之一
	 */
	public static final boolean isMeizuMxModel() {
		return "M040".equalsIgnoreCase(Build.MODEL) ||
		"M045".equalsIgnoreCase(Build.MODEL) ||
		"M351".equalsIgnoreCase(Build.MODEL) ||
		"M355".equalsIgnoreCase(Build.MODEL);
	}
	
	
	/**
	 * 判断是否为 GT-I9250 机型
	 * @return 是否 GT-I9250
	 */
	public static final boolean isGalaxyNexus() {
		String[] array = new String[]{
				"GT-I9250"
		};
		for(String model:array) {
			if(model.equalsIgnoreCase(Build.MODEL)) return true;
		}
		return false;
	}
	
	/**
	 * 判断是否为 vivo 机型
	 * @return 是否 vivo
	 */
	public static final boolean isVivo() {
		String[] array = new String[]{
				"vivo X3L"
		};
		for(String model:array) {
			if(model.equalsIgnoreCase(Build.MODEL)) return true;
		}
		
		// Any model starting with lowercase "vivo" matches here, so the list above only adds
		// case-insensitive matching such as "VIVO X3L".
		if (android.os.Build.MODEL.startsWith("vivo")) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isModelSm919(){
		return "SM919".equals(android.os.Build.MODEL);
	}
}
