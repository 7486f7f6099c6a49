/*
 * Keeps at most one loading dialog open for the given context and shows long toasts through the
 * application context; showProgress replaces any dialog already showing, and since the dialog is
 * not cancelable it stays until dismissProgress is called.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;

public abstract class ProgressToastHelper {
    private LoadingDialog progressDialog;
    public Context context;

    public ProgressToastHelper(Context context) {
        this.context = context;
    }

    public void showProgress() {
        // Closes any earlier dialog first, so a repeated call never leaves one on screen that this
        // object no longer references.
        dismissProgress();
        progressDialog = new LoadingDialog(context);
        progressDialog.setTag(10);
        progressDialog.setCancelable(false);
        progressDialog.setTimeout(-1);
        progressDialog.show();
    }

    public void showToast(int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToastText(String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

}
