/*
 * Replacement for android.support.v4.view.ViewCompat (support library): hands on to the framework's View methods.
 */
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {
	public static void setBackground(View view, Drawable background) {
		// The support class uses setBackgroundDrawable below API 16; this one never does.
		view.setBackground(background);
	}

	public static void setPivotX(View view, float value) {
		view.setPivotX(value);
	}

	public static void setPivotY(View view, float value) {
		view.setPivotY(value);
	}

	public static void setScaleX(View view, float value) {
		view.setScaleX(value);
	}

	public static void setScaleY(View view, float value) {
		view.setScaleY(value);
	}
}
