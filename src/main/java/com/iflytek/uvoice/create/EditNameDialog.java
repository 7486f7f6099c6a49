/*
 * Dialog that asks for a work name: it shows an edit field preloaded with the given name, and its
 * confirm, cancel and clear buttons all go through one click handler. Confirm checks the text and,
 * when it is not blank, closes the dialog and passes the text to the caller's NameCallback, while
 * cancel only closes it. The views are looked up in onCreate, so click handling depends on the
 * dialog having been shown.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 作品命名
 *
 */
public class EditNameDialog extends BaseDialog implements View.OnClickListener {
	private NameCallback callback;
	private Context context;
	private String initialName;
	
	private EditText nameEdit;
	private View confirmButton, cancelButton, clearButton;
	
	
	public EditNameDialog(Context context, String initialName, NameCallback callback) {
		super(context);
		this.context = context;
		this.initialName = initialName;
		this.callback = callback;
	}	
	
	/**
	 * A blank entry shows a toast and leaves the dialog open. Otherwise the dialog is dismissed
	 * first, and then the callback, if one is set, receives the text exactly as typed, without
	 * trimming.
	 */
	private void submitName(){
		String name = nameEdit.getText().toString();
		if (StringUtils.isBlank(name)){
			Toast.makeText(context.getApplicationContext(), "需要取个名字哦~", Toast.LENGTH_LONG).show();
		} else {
			this.dismiss();
			if (callback != null){
				callback.onNameEntered(name);
			}
		}
	}
	
	public interface NameCallback {
		void onNameEntered(String name);
	}

	@Override
	public void onClick(View v) {
		if (v == this.confirmButton){
			submitName();
		} else if (v == this.cancelButton){
			this.dismiss();
		} else if (v == this.clearButton){
			nameEdit.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.creatework_editname_dialog);
		
		nameEdit = (EditText)findViewById(R.id.name_edit);
		
        // The length filter runs with its toast turned off and with the regex below, and it is
        // installed as the field's only input filter.
        LengthInputFilter filter = new LengthInputFilter(nameEdit, this.getContext(), 3, 25);
        filter.setShowToast(false);
    	String regex = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]";
        filter.setRegexFilter(regex);
    	nameEdit.setFilters(new InputFilter[]{filter});

		clearButton = findViewById(R.id.clear);
		confirmButton = findViewById(R.id.dlg_ok);
		cancelButton = findViewById(R.id.dlg_cancel);
		clearButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// 设置初始名称
		nameEdit.setText(initialName);
		// Puts the cursor after the preloaded name, so typing adds to the end of it.
		nameEdit.setSelection(initialName.length());
	}	
}
