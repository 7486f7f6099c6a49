/*
 * Modal wait dialog with a round progress bar scaled 0 to 100 and an optional title. setProgress
 * writes to the bar found in onCreate, so it only works after the dialog has been shown.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.RoundProgressBar;
import com.iflytek.controlview.dialog.BaseDialog;

public class WaitingDialog extends BaseDialog{

	private String title;
	private RoundProgressBar progressBar;
	public WaitingDialog(Context context, String title) {
		super(context);
		this.title = title;
	}
	
	public void setProgress(int progress)
	{
		progressBar.setProgress(progress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.creatework_waitingdialog);
		
		progressBar = (RoundProgressBar) findViewById(R.id.progressbar);
		progressBar.setMax(100);
		
		// A blank title leaves the layout's own title text in place.
		if(StringUtils.isNotBlank(title)){
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(title);
		}
	}
	
}
