/*
 * Progress dialog for a local music scan: the caller sends updates through showScanProgress and
 * finishes with showScanComplete. Both write into views found in onCreate, so they can only be
 * used once the dialog has been shown. dialogState is 1 while scanning and 2 after completion, and
 * it decides what the OK button does. The listener is notified when OK is pressed during the scan
 * or when the dialog is cancelled in either state, but not when OK closes it after completion.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;

public class LocalMusicScanDialog extends BaseDialog implements View.OnClickListener {
	private TextView titleView;
	private TextView countView;
	private TextView okButton;
	private ScanDialogListener listener;
	private String scanPath;
    private int dialogState;

	public LocalMusicScanDialog(Context context, ScanDialogListener listener) {
		super(context);
		this.listener = listener;
	}
			
	public void showScanComplete(int totalCount){
		titleView.setText(this.getContext().getString(R.string.bgmusiclocal_scan_title));
		String fmt = this.getContext().getString(R.string.bgmusiclocal_scan_count);
		fmt = String.format(fmt, totalCount);
		SpannableString sp = new SpannableString(fmt);
		String strnum = String.valueOf(totalCount);
		int index = fmt.indexOf(strnum);
		// The count is highlighted only when it is found after position 0. The span runs one
		// character past the digits, e.g. count 12 found at index 5 colours 5 to 8.
		if (index > 0){
			sp.setSpan(new ForegroundColorSpan(this.getContext().getResources().getColor(R.color.highlight_client_color)), index, index + strnum.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		countView.setText(sp);
		okButton.setText("完成");
        dialogState = 2;
	}
	
	public void showScanProgress(int progress, String path){
		String fmt = this.getContext().getString(R.string.bgmusiclocal_scan_progress);
		fmt = String.format(fmt, progress);
		SpannableString sp = new SpannableString(fmt);
		int index = fmt.indexOf(String.valueOf(progress));
		// Here the highlight runs from the percentage to the end of the text.
		if (index > 0){
			sp.setSpan(new ForegroundColorSpan(this.getContext().getResources().getColor(R.color.highlight_client_color)), index, fmt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		titleView.setText(sp);
		if (path != null){
			// Paths under the external storage root lose that prefix, e.g. with root
			// /storage/emulated/0, the path /storage/emulated/0/Music/a.mp3 shows as /Music/a.mp3.
			// Other paths are shown in full.
			if (path.indexOf(scanPath) >= 0){
				countView.setText(path.substring(scanPath.length()));
			} else {
				countView.setText(path);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == okButton){
            if(dialogState==2){
                this.dismiss();
            } else if(dialogState==1){
                this.dismiss();
                if(listener!=null){
                    listener.onScanDismissed();
                }
            }
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localbgmusic_scan_progress);
		
		titleView = (TextView) findViewById(R.id.progress);
		countView = (TextView) findViewById(R.id.path);
		okButton = (TextView) findViewById(R.id.ok);
		
		okButton.setOnClickListener(this);
		
		scanPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dialogState = 1;
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener!=null){
                    listener.onScanDismissed();
                }
            }
        });
	}	
	
	public interface ScanDialogListener{
        void onScanDismissed();
	}
}
