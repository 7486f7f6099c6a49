/*
 * A progress dialog that shows a title fixed at construction, a percentage bar and a cancel
 * control that dismisses it, so anything listening for dismissal decides what cancelling means.
 */
package com.iflytek.uvoice.create.export;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;

public class WaitingDialog extends BaseDialog implements View.OnClickListener {

  /**
   * Kept until onCreate because the title view does not exist before the layout is inflated.
   */
  private String title;
  private TextView titleView;
  private ProgressBar progressBar;
  private View cancelView;

  public WaitingDialog(Context context, String title) {
    super(context);
    this.title = title;
  }

  /**
   * Only works after onCreate has run, since progressBar is null before that, and expects a
   * percentage because the maximum is set to 100.
   */
  public void setProgress(int progress) {
    progressBar.setProgress(progress);
  }

  @Override
  public void onClick(View v) {
    // Only the cancel view is wired to this listener, and dismissing here also fires any dismiss
    // listener, which WorkSaver uses to cancel its download.
    if (v == cancelView) {
      dismiss();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.output_waiting_dialog);
    titleView = (TextView)findViewById(R.id.tv_title);
    titleView.setText(title);
    progressBar = (ProgressBar)findViewById(R.id.progressbar);
    progressBar.setMax(100);
    cancelView = findViewById(R.id.cancel);
    cancelView.setOnClickListener(this);
  }
}
