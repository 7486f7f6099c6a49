/*
 * Shows a share platform dialog with two platform buttons, help and cancel, wired in onCreate the
 * same way as the export type dialog. A platform tap reports a fixed code to the listener, 1 for
 * the qq button and 2 for the wx button, and leaves the dialog open. Only cancel closes it,
 * through cancel() rather than dismiss().
 */
package com.iflytek.uvoice.create.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.res.CommonH5Activity;

public class SharePlatformDialog extends BaseDialog implements android.view.View.OnClickListener {

	
	private View qqButton;
	private View wxButton;
	private View helpButton;
	private View cancelButton;
	private PlatformSelectedListener platformListener;
	
	public SharePlatformDialog(Context context, PlatformSelectedListener listener) {
		super(context);
		this.platformListener = listener;
	}

	public interface PlatformSelectedListener {
		void onPlatformSelected(int selection);
	}
	
	@Override
	public void onClick(View v) {
		// cancel() is used here, so a cancel listener set on the dialog is notified as well as the
		// dialog being dismissed.
		if (v == cancelButton) {
			cancel();
		} else if (v == qqButton) {
			// With a null listener the platform buttons do nothing.
			if (platformListener != null) {
				platformListener.onPlatformSelected(1);
			}
		} else if (v == wxButton) {
			if (platformListener != null) {
				platformListener.onPlatformSelected(2);
			}
		} else if (v == helpButton) {
			// Opens the same export help page as the export type dialog, with the same extras.
			Intent intent = new Intent(getContext(), CommonH5Activity.class);
			intent.putExtra("link_url",	H5UrlBuilder.buildUrl(getContext().getString(R.string.help_url_export),getContext()));
			intent.putExtra("title",	getContext().getString(R.string.export_help));
			intent.putExtra("right_action", 2);
			intent.putExtra("righttv_text", "反馈");
			getContext().startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_output_platform_dialog);
		
		qqButton = findViewById(R.id.output_qq);
		wxButton = findViewById(R.id.output_wx);
		helpButton = findViewById(R.id.help);
		cancelButton = findViewById(R.id.cancel);
		
		helpButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
}
