/*
 * Wraps a BaseDialog built from the tipdlg layout, filling in a title and a message and hiding the
 * title when showTitle is false. The views and dialog are built once, in the constructor. show
 * displays the dialog, and dismiss closes it and drops the reference, so any later show or dismiss
 * call does nothing. Tapping OK runs the confirm listener if one is set and then dismisses.
 * Cancelling the dialog also runs the confirm listener, and every dismissal runs the dismiss
 * listener.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.R;

public class TipDialog implements View.OnClickListener {
	
	public interface ConfirmListener {
		public void onConfirm();
	}
	
	public interface DismissListener {
		public void onDismiss();
	}
	
	public TipDialog(Context context, String title, String message, 
				boolean showTitle) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.inflater = LayoutInflater.from(context);
		this.showTitle = showTitle;
		initView();
	}

	private void initView() {
		// Inflated with no parent; the dialog becomes its parent in setContentView below.
		View dlgView = inflater.inflate(R.layout.tipdlg, null);
		root = dlgView.findViewById(R.id.root);
		// Makes the root clickable so taps on it are consumed. The matching branch in onClick does
		// nothing.
		root.setOnClickListener(this);
		tipView = (TextView) dlgView.findViewById(R.id.tipdlgtip);
		tipView.setText(message);
		titleView = (TextView) dlgView.findViewById(R.id.tipdlgtitle);
		titleView.setText(title);
		okView = dlgView.findViewById(R.id.tipdlgok);
		okView.setOnClickListener(this);
		if (!showTitle) {
			titleView.setVisibility(View.GONE);
		}
		dialog = new BaseDialog(context);
		dialog.setContentView(dlgView);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}
	
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so that a repeated dismiss is a no-op. The dialog is never rebuilt, so show
			// after dismiss displays nothing.
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okView) {
			if (confirmListener != null) {
				confirmListener.onConfirm();
			}
			// Closing the dialog here also fires the OnDismissListener set in initView, which runs
			// the dismiss listener after the confirm listener.
			dismiss();
		}else if(v == root) {
		}
	}

	private Context context;
	private String title;
	private String message;
	private LayoutInflater inflater;
	private boolean showTitle = false;
	
	private View root;
	private TextView tipView;
	private TextView titleView;
	private View okView;
	
	private BaseDialog dialog = null;
	
	private ConfirmListener confirmListener = null;
	
	private DismissListener dismissListener;
}
