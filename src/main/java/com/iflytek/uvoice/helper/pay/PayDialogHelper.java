/*
 * Holds the activity and PayCallback shared by the payment helpers and manages one non-cancelable
 * loading dialog on that activity.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.request.BaseResult;

public class PayDialogHelper
{
	protected Activity activity;
	protected PayCallback callback;
    private LoadingDialog progressDialog;
	
	public void showProgress()
    {
        // Dismisses any dialog already shown, so at most one is tracked.
        hideProgress();
        progressDialog = new LoadingDialog(activity);
        progressDialog.setTag(10);
        // The back key does not close it.
        progressDialog.setCancelable(false);
        progressDialog.setTimeout(-1);
        progressDialog.show();
    }

    public void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    public static interface PayCallback {
    	public void onError(int errCode, BaseResult result);
    	public void onPayStarted();
    	public void onSuccess();
    	public void onCancel();
    }
}
