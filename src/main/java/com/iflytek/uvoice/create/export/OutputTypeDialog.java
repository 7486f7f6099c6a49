/*
 * Shows a dialog with five buttons for choosing how to output a result: send file, send link,
 * export file, help or cancel. Each button gets the click listener held in the matching field when
 * the dialog's content is created.
 */
package com.iflytek.uvoice.create.export;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;

public class OutputTypeDialog extends BaseDialog {

  private View.OnClickListener sendFileListener;
  private View.OnClickListener sendLinkListener;
  private View.OnClickListener exportFileListener;
  private View.OnClickListener helpListener;
  private View.OnClickListener cancelListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.output_type_dialog);

    // The fields are read only here, so a listener must be in place before the dialog is first
    // created, and later changes are not bound. A null field leaves that button with no click
    // action.
    findViewById(R.id.btn_send_file).setOnClickListener(sendFileListener);
    findViewById(R.id.btn_send_link).setOnClickListener(sendLinkListener);
    findViewById(R.id.btn_export_file).setOnClickListener(exportFileListener);
    findViewById(R.id.btn_help).setOnClickListener(helpListener);
    findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);
  }

  /**
   * Being protected, only subclasses or code in this package can construct the dialog.
   */
  protected OutputTypeDialog(Context context) {
    super(context);
  }
}
