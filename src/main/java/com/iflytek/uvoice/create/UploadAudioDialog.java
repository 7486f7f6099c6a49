/*
 * Shows an upload percentage next to a two-stage frame animation. onCreate starts the first frame
 * set and schedules a handler message that switches to the second set after 1340 ms. setProgress
 * updates the percentage label.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonbizhelper.cropimage.BitmapUtils;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 上传合成音频的进度对话框
 * 
 */
public class UploadAudioDialog extends BaseDialog {

	private TextView progressText;
	private ImageView animView;
	private int progress = 0;

	private Handler animHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Message 1, sent delayed from onCreate, replaces the background with the second frame
			// animation and starts it.
			switch (msg.what) {
			case 1:
				animView.clearAnimation();
				animView.setBackgroundResource(R.drawable.frame_upload_audio_second);
				((AnimationDrawable) animView.getBackground()).start();
				break;
			default:
				break;
			}
			return false;
		}
	});

	public UploadAudioDialog(Context context) {
		super(context);
	}

	public void setProgress(int progressValue) {

		// Only increases are shown, so repeated or lower values are ignored. The label reads at
		// most 99%, so 100 shows as 99%. onCreate must run first, since it sets progressText.
		if (progressValue > progress) {
			progress = progressValue;
			int shown = progress >= 100 ? 99 : progress;
			progressText.setText(shown + "%");
		}
	}
	
	/**
	 * Releases the animation view's image through BitmapUtils.
	 */
	public void stopAnimation() {
		BitmapUtils.recycleImageView(animView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_audio);

		progressText = (TextView) findViewById(R.id.tv_progress);
		animView = (ImageView) findViewById(R.id.iv_anim);
		animView.setBackgroundResource(R.drawable.frame_upload_audio_first);
		((AnimationDrawable) animView.getBackground()).start();
		animHandler.sendEmptyMessageDelayed(1, 1340L);
	}
}
