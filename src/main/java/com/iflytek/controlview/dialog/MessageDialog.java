/*
 * Builds a dialog from the ask_dlg layout with an optional title and message and two buttons.
 * Button presses and cancellation are passed to one ButtonListener. Each constructor removes the
 * window title and background, then calls initViews. initViews hides an empty title or message,
 * sets their alignment and wires both buttons to onClick. The setters only change those views
 * afterwards.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.controlview.R;

public class MessageDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

	private boolean centered = false;
	
	/**
	 * Unlike the other constructors, this one takes the title-centring flag (isOk) and the
	 * message-centring flag (isContentOk) separately.
	 */
	public MessageDialog(Context context, String title, CharSequence text, String my_button, String other_button, boolean isOk, boolean isContentOk){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.context = context;
		centered = isOk;
		initViews(title, text, my_button, other_button, isContentOk);
	}

	/**
	 * Both flags come from isContentOk. True leaves title and message at their layout alignment;
	 * false centres both.
	 */
	public MessageDialog(Context context, String title, CharSequence text, boolean isContentOk){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.context = context;
		centered = isContentOk;
		initViews(title, text, null, null, centered);
	}
	
	public MessageDialog(Context context, String title, String text, String my_button, String other_button, boolean isOk){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.context = context;
		centered = isOk;
		initViews(title, text, my_button, other_button, centered);
	}
	
	private void initViews(String title, CharSequence text, String my_button, String other_button, boolean isContentOk) {
		// A touch outside the dialog cancels it, which reaches the listener through onCancel
		// below.
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.ask_dlg,null);
		titleView = (TextView) dialogView.findViewById(R.id.title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		separatorView = dialogView.findViewById(R.id.ver_sep_line);
		
		contentView = (TextView) dialogView.findViewById(R.id.content);
		if (TextUtils.isEmpty(text)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setText(text);
		}
		
		// The message is centred only when isContentOk is false, and the title only when centered
		// is false. Example: isOk=false with isContentOk=true centres the title but leaves the
		// message as laid out.
		if (!isContentOk) {
			if (!centered) {
				titleView.setGravity(Gravity.CENTER);
			}
			contentView.setGravity(Gravity.CENTER);
		} else {
			if (!centered) {
				titleView.setGravity(Gravity.CENTER);
			}
		}
		
		okButton = (TextView)dialogView.findViewById(R.id.dlg_ok);
		if (textColor > 0) {
			okButton.setTextColor(textColor);
		} 
		// An empty button label keeps the text from the layout.
		if (!TextUtils.isEmpty(my_button)) {
			okButton.setText(my_button);
		}
		okButton.setOnClickListener(this);
		
		cancelButton = (TextView)dialogView.findViewById(R.id.dlg_cancel);
		if(!TextUtils.isEmpty(other_button)){
			cancelButton.setText(other_button);
		}
		cancelButton.setOnClickListener(this);
		
		setContentView(dialogView);
		// Back-key and outside-touch cancels are reported to the listener as onCancel, the same as
		// the cancel button.
		setOnCancelListener(this);
	}
	
	
	/**
	 * Hides the cancel button and its separator, and gives the OK button the bottom background so
	 * it fills the row alone.
	 */
	public void showSingleButton() {
		cancelButton.setVisibility(View.GONE);
		separatorView.setVisibility(View.GONE);
		okButton.setBackgroundResource(R.drawable.dialog_bottom_bg);
	}

	public void setContentTextSize(float size) {
		// The size is read as pixels, not scaled sp.
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTitleGravity(int gravity){
		if(null != titleView){
			titleView.setGravity(gravity);
		}
	}
	
	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	public void setContentGravity(int gravity) {
		contentView.setGravity(gravity);
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onCancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// Dismissing does not fire the OnCancelListener, so each press gives exactly one
			// callback.
			dismiss();
			if (listener != null) {
				listener.onConfirm();
			}
		} else if (v == cancelButton) {
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		} 
	}

	public static interface ButtonListener {
		public void onConfirm();
		public void onCancel();
	}
	
	protected Context context;
	private TextView titleView;
	private TextView contentView;
    private int textColor;
	protected ButtonListener listener;
	protected TextView okButton;
	protected TextView cancelButton;
	private View separatorView;
}
