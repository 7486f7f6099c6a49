/*
 * Gives dialogs a base window with no title bar and a transparent decor background, so each
 * content layout draws its own look. Back-key presses are passed to an overridable hook.
 * Subclasses can build a white, rounded vertical list in code with setChoiceList and fill it with
 * addChoice. DismissClickListener wraps a row's handler so the dialog closes before that handler
 * runs.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtils;

import com.iflytek.controlview.R;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.custom_base_dlg);
		// Must come before any content view is set, because the platform honours window feature
		// requests only before content is installed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}
	
	protected void onBackKey() {}			//覆写此方法以处理系统对返回键按下的反应
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down action reaches onBackKey. The event still goes to the
		// superclass afterwards, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				onBackKey();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 代码搭建的选项对话框：白色圆角的竖直列表作为内容，宽280dp，点击外部关闭
	 */
	protected LinearLayout setChoiceList() {
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DensityUtils.dip2px(8, getContext()));
		list.setBackground(bg);
		// Replaces any existing content. The width is fixed at 280dp converted to pixels, and the
		// height wraps whatever choices are added later.
		setContentView(list, new ViewGroup.LayoutParams(DensityUtils.dip2px(280, getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
		return list;
	}

	/**
	 * 列表中居中的一项；listener 为空时是标题（灰色）
	 */
	protected TextView addChoice(LinearLayout list, String text, View.OnClickListener listener) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// A null listener marks a title row: it gets gray text and no click handler, so only rows
		// with a listener react to taps.
		tv.setTextColor(listener == null ? 0xFF999999 : 0xFF333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50, getContext())));
		if (listener != null) {
			tv.setOnClickListener(listener);
		}
		list.addView(tv);
		return tv;
	}

	/**
	 * 使用点击监听器的包装器类，接收一个监听器对象，并在点击后自动关闭对话框
	 */
	public static class DismissClickListener implements View.OnClickListener {
		
		public DismissClickListener(BaseDialog dialog, View.OnClickListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			// Dismisses first and then calls the wrapped listener, if one was given. A null
			// listener gives a row that only closes the dialog.
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(v);
			}
		}
		
		private BaseDialog dialog;
		private final View.OnClickListener listener;		
	}
	
}
