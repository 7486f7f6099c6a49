/*
 * Stand-in for Fresco (image library), which is not present: a drawee view is a plain ImageView holding a
 * hierarchy and a controller; setting a controller loads its image into the hierarchy.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class DraweeView<DH extends DraweeHierarchy> extends ImageView {
	private DH mHierarchy;
	private DraweeController mController;

	public DraweeView(Context context) {
		super(context);
	}

	public DraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHierarchy(DH hierarchy) {
		mHierarchy = hierarchy;
		if (mController != null) {
			mController.setHierarchy(hierarchy);
		}
	}

	public DH getHierarchy() {
		return mHierarchy;
	}

	public boolean hasHierarchy() {
		return mHierarchy != null;
	}

	public void setController(DraweeController draweeController) {
		mController = draweeController;
		if (draweeController != null) {
			draweeController.setHierarchy(mHierarchy);
		}
	}

	public DraweeController getController() {
		return mController;
	}
}
