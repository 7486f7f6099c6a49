/*
 * Reports an emulator only when the Java system property "ro.kernel.qemu" parses to 1, otherwise
 * falling back to 0.
 */
package com.iflytek.system;

import com.iflytek.common.util.NumberUtils;

public class EmulatorDetector {

    public static boolean isEmulator() {
    	String qemu = System.getProperty("ro.kernel.qemu");
    	int value = NumberUtils.parseIntOrDefault(qemu, 0);
    	if (value == 1) {
    		return true;
    	}
    	
    	return false;
    }
}
