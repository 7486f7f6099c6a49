/* Stand-in for Fresco (image library), which is not present: a DraweeView with a GenericDraweeHierarchy. */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class GenericDraweeView extends DraweeView<GenericDraweeHierarchy> {
	public GenericDraweeView(Context context) {
		super(context);
		setHierarchy(new GenericDraweeHierarchy(this));
	}

	public GenericDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHierarchy(new GenericDraweeHierarchy(this));
	}

	public GenericDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHierarchy(new GenericDraweeHierarchy(this));
	}
}
