package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.iflytek.controlview.R;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.custom_base_dlg);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}
	
	protected void onBackKey() {}			//覆写此方法以处理系统对返回键按下的反应
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	 * 使用点击监听器的包装器类，接收一个监听器对象，并在点击后自动关闭对话框
	 */
	public static class DismissClickListener implements View.OnClickListener {
		
		public DismissClickListener(BaseDialog dialog, View.OnClickListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(v);
			}
		}
		
		private BaseDialog dialog;
		private final View.OnClickListener listener;		
	}
	
}
