/*
 * Shows video synthesis progress as a percentage next to an animation. The animation starts with
 * one raw resource and, once that resource's decoded Movie length has passed, swaps to a second
 * one with its own placeholder. onCreate schedules message 1 on the handler with that delay, and
 * the handler callback does the swap.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 合成视频的进度对话框
 * 
 */
public class VideoSynthDialog extends BaseDialog {

	private SimpleDraweeView gifView;
	private TextView progressText;
	private long duration = 0;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				gifView.getHierarchy().setPlaceholderImage(R.drawable.video_synth_place_holder2);
				ImageLoader.loadResourceController(gifView, R.raw.video_synth_2);
				break;
			default:
				break;
			}
			return false;
		}
	});

	public VideoSynthDialog(Context context) {
		super(context);
	}

	public void setProgress(int progressValue) {

		// The value is shown exactly as passed, with no ordering or cap as in the upload dialog.
		// progressText exists only after onCreate has run.
		progressText.setText(progressValue + "%");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_video_synth_layout);

		gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
		progressText = (TextView) findViewById(R.id.tv_progress);
		Movie movie = Movie.decodeStream(getContext().getResources().openRawResource(R.raw.video_synth_1));
		// Milliseconds, used directly as the handler delay below.
		duration = movie.duration();
		
		ImageLoader.loadResourceController(gifView, R.raw.video_synth_1);
		
		handler.sendEmptyMessageDelayed(1, duration);
	}

}
