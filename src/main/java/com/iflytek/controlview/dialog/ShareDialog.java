/*
 * Shows a prompt dialog with an area that opens the messaging app and a close icon. Tapping the
 * open area sends a broadcast carrying event type 0. It then opens the app through AppLauncher if
 * it is installed, or shows a short toast if it is not. The close icon dismisses the dialog.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iflytek.system.AppLauncher;
import com.iflytek.controlview.R;

/**
 * 分享到朋友圈提示弹窗
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {
	
	public ShareDialog(Context context) {
		super(context);
		
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// This branch does nothing when context is null. It leaves the dialog open after sending
		// the broadcast and opening the app.
		if (v == openWxView && context != null) {
			Intent intent = new Intent("com.iflytek.uvoice.helper.SunflowerHelper");
			intent.putExtra(eventTypeKey, 0);
			context.sendBroadcast(intent);
			if (AppLauncher.isWeChatInstalled(context)) {
				AppLauncher.openWeChat(context);
			} else {
				Toast.makeText(context.getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
			}
		} else if (v == closeView) {
			dismiss();
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_sharevideo_circle);
		
		openWxView = findViewById(R.id.rl_open_wx);
		closeView = findViewById(R.id.iv_dlg_close);
		
		openWxView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	private Context context;
	private View openWxView;
	private View closeView;
	
	
	/**
	 * Extra key under which the event type travels in the broadcast.
	 */
	public final String eventTypeKey = "EVENT_TYPE_KEY";
}
