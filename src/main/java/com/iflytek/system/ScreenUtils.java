package com.iflytek.system;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static class ScreenSize{
		/**
		 * 像素宽
		 */
		public int width;
		/**
		 * 像素高
		 */
		public int height;
	}
	
	/**
	 * 获取屏幕尺寸
	 */
	public static final ScreenSize getScreenSize(Activity activity) {
		if(activity == null) {
			return new ScreenSize();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ScreenSize size = new ScreenSize();
		size.width = dm.widthPixels;
		size.height = dm.heightPixels;
		
		return size;
	}	
}
