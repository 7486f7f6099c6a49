/*
 * Shows an untitled loading dialog with a transparent background. If the dialog is still showing
 * when its timeout runs out, it is dismissed and the caller is told, along with the caller's tag.
 * show() posts a delayed message to the handler, whose handleMessage passes it to onTimeout().
 * dismiss() removes that pending message, so a dialog closed early is never reported.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.iflytek.controlview.LoadingView;
import com.iflytek.controlview.R;

/**
 * 此类用于在进度条对话框上增加一个超时时间的机制，如果在超时后该对话框
 * 仍然处于显示状态，那么将通过回调通知调用者。  
 */
public class LoadingDialog extends Dialog {
	
	public static interface TimeoutListener {
		public void onTimedOut(LoadingDialog dialog, int tag);
	}
	
	public LoadingDialog(Context context) { 
		this(context, 0);
	}
	
	public LoadingDialog(Context context, int timeout) {
		super(context);
		this.timeout = timeout;
	}
	
	private void onTimeout() {
		// Without a listener nothing happens, not even the dismissal, so the dialog stays on
		// screen.
		if (listener != null && isShowing()) {
			dismiss();
			listener.onTimedOut(this, tag);
		}
	}
	
	public int getTag() {
		return tag;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setListener(TimeoutListener listener) {
		this.listener = listener;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	
	@Override
	public void dismiss() {
		// Message 0 is the pending timeout posted by show(), so closing early cancels the report.
		handler.removeMessages(0);
		try {
			super.dismiss();
		} catch (Exception e) {}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		LoadingView loadingView = (LoadingView) findViewById(R.id.loadingview);
		loadingView.setmBubleNum(10);
	}

	@Override
	public void show() {
		// A timeout of zero means the default of 30000 ms; the one-argument constructor passes
		// zero. A negative value, set through setTimeout, shows the dialog with no timer.
		if (timeout == 0) {
			timeout = 30000;
		}
		if (timeout > 0) {
			handler.sendEmptyMessageDelayed(0, timeout);
		}
		super.show();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				onTimeout();
				break;
			}
		}
	};

	private TimeoutListener listener = null;
	private int timeout = -1;
	private int tag;
}
