/*
 * Treats external storage as usable when it is mounted and has free space, measured as available
 * blocks times block size from StatFs.
 */
package com.iflytek.system;

import android.os.Environment;
import android.os.StatFs;

public class ExternalStorageUtils {
	/**
	 * 检测外部存储是否可用
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static final boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& getExternalAvailableSize() > 0;
	}
	
	public static final long getExternalAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlock = stat.getAvailableBlocks();
		// The multiplication is done in long, so 4096-byte blocks × 1,000,000 blocks =
		// 4,096,000,000 bytes does not overflow int.
		return availableBlock * blockSize;
	}
}
