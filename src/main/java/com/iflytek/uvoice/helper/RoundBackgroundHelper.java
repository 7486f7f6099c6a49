/*
 * Builds rounded-corner GradientDrawable backgrounds for TextViews. The corner radius is fixed
 * when the helper is created. A color can come either as an int or as a hex string; blank or
 * unparseable strings fall back to the default red.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;

public class RoundBackgroundHelper {
	
	private int cornerRadius;
	
	private String defaultColor = "#ff0000";
	
	public RoundBackgroundHelper(final Context context){
		// Converted from 3 dp to pixels once here, so every drawable from this helper shares the
		// same radius.
		this.cornerRadius = DensityUtils.dip2px(3.0F, context);
	}
	
	public GradientDrawable createSolidDrawable(final int color){
		final GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(color);
		backgroundDrawable.setCornerRadius(cornerRadius);
		return backgroundDrawable;
	}
	
	public GradientDrawable createDrawable(final String color){
		
		String colorStr = color;
		
		// A blank string, null included, switches to defaultColor before any parsing.
		if(StringUtils.isBlank((CharSequence) colorStr)){
			colorStr = this.defaultColor;
		}
		
		// 简写形式#FBC转换后为#FFBBCC
		if(4 == colorStr.length()){
			colorStr = this.expandShortHex(colorStr);
		}
		
		int bgColor;
		try {
			bgColor = Color.parseColor(colorStr); 
		} catch(Exception e){
			bgColor = Color.parseColor(this.defaultColor);
		}
		
		final GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(bgColor);
		backgroundDrawable.setCornerRadius(cornerRadius);
		
		return backgroundDrawable;
	}
	
	/**
	 * Doubles characters 1 to 3 and ignores character 0, so the caller must pass exactly four
	 * characters.
	 */
	private String expandShortHex(final String foreground){
        char p1 = foreground.charAt(1);
        char p2 = foreground.charAt(2);
        char p3 = foreground.charAt(3);
        return new StringBuilder().append('#').append(p1).append(p1).append(p2).append(p2).append( p3).append(p3).toString();
    }

	public String getDefaultColor() {
		return defaultColor;
	}
	
	public void setBackgroundAndText(final TextView textView, final String text, final int color){
		ViewCompat.setBackground(textView, this.createSolidDrawable(color));
		
		// A blank text leaves the view's current text unchanged; only the background is replaced.
		if(StringUtils.isNotBlank(text)){
			textView.setText(text);
		}
	}
	
	public void setBackgroundAndTextByColor(final TextView textView, final String text, final String color){
		ViewCompat.setBackground(textView, this.createDrawable(color));
		
		if(StringUtils.isNotBlank(text)){
			textView.setText(text);
		}
	}
}
