/*
 * Dialog that lets the user pick a speech speed on a 0–100 seek bar and reports the speed through
 * OnSpeedChangeListener. The constructor turns the starting speed into a bar position, and
 * onCreate applies that position to the bar. The bar callbacks keep the field progress current and
 * snap the thumb near fixed marks. A click on cancelView turns the position back into a speed,
 * reports it and closes the dialog.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.SunflowerHelper;

public class SpeedAdjustDialog extends BaseDialog implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private View cancelView;
	private SeekBar seekBar;
	private int progress = 0;
	private int initialSpeed = 0;
	private OnSpeedChangeListener listener;
	private boolean isMscRate = false;
	private float step;

	public SpeedAdjustDialog(Context context, int initSpeed, boolean MscRate,
			OnSpeedChangeListener l) {
		super(context);
		listener = l;
		initialSpeed = initSpeed;
		isMscRate = MscRate;

		// The speed range is split into 100 equal steps, so one bar unit equals step speed units
		// and position = (speed - lower offset) / step, truncated. The msc scale is offset by
		// RATE_MSC_MIN, while the other scale adds RATE_500; onClick inverts each mapping.
		if (isMscRate) {
			step = (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) / 100.0f;
			progress = (int) ((initialSpeed - SynthInfo.RATE_MSC_MIN) / step);
		} else {
			step = (SynthInfo.RATE_500 - SynthInfo.RATE__500) / 100.0f;
			progress = (int) ((initialSpeed + SynthInfo.RATE_500) / step);
		}
	}

	@Override
	public void onClick(View view) {

		if (view == cancelView) {
			if (listener != null) {

				// This reverses the constructor's mapping. Both int casts truncate, so a round
				// trip can give a value below the starting speed.
				int result = 0;
				if (isMscRate) {
					result = (int) (progress * step + SynthInfo.RATE_MSC_MIN);
				} else {
					result = (int) (progress * step - SynthInfo.RATE_500);
				}
				listener.onSpeedChanged(result);
			}
			SunflowerHelper.onEvent(getContext(), "005015_01");

			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_speedadjust);

		cancelView = findViewById(R.id.txt_cancle);
		cancelView.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue,
			boolean fromUser) {
		// SeekBar also calls this for the setProgress calls in onCreate and in the snap logic, so
		// the field follows those changes too.
		progress = progressValue;
		SunflowerHelper.onEvent(getContext(), "005014_02");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The local progress hides the field, which is updated through onProgressChanged when
		// setProgress runs below. Positions within 4 of 0, 25, 50, 75 or 100 snap to that mark: 23
		// becomes 25, while 20 and 30 stay where they are.
		int progress = seekBar.getProgress();
		if (progress < 5) {
			seekBar.setProgress(0);
		}
		if (progress > 20 && progress < 30) {
			seekBar.setProgress(25);
		}
		if (progress > 45 && progress < 55) {
			seekBar.setProgress(50);
		}
		if (progress > 70 && progress < 80) {
			seekBar.setProgress(75);
		}
		if (progress > 95) {
			seekBar.setProgress(100);
		}
	}

	/**
	 * Receives the converted speed when cancelView is clicked.
	 */
	public interface OnSpeedChangeListener {
		void onSpeedChanged(int speed);
	}

}
