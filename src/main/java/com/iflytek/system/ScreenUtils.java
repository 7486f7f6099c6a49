/*
 * Reads the display size in pixels, either from an Activity's default display into a ScreenSize
 * holder or from a Context's resource display metrics.
 */
package com.iflytek.system;

import android.app.Activity;
import android.content.Context;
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
		// A null activity yields a 0×0 size, since int fields default to zero.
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

	/**
	 * 屏幕像素宽
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕像素高
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
