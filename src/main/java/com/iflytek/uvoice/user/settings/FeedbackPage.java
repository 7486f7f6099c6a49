/*
 * Collects feedback text and optional contact details, then sends them as a FeedbackRequest while
 * a loading dialog is shown. submit reads the two edit fields, so it needs createView to have run
 * first. It rejects empty content; otherwise it cancels any earlier request before sending the new
 * one. onResponse acts only on the response to the current request. It dismisses the dialog and,
 * on success, finishes the activity with RESULT_OK so the launching page can react.
 */
package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.request.FeedbackRequest;

public class FeedbackPage extends AnimationPageBase implements HttpCallback {

    private EditText contentEdit;
    private EditText contactsEdit;

    /**
     * Holds the single in-flight request; onResponse compares against it by reference, so a
     * response from a replaced request is ignored.
     */
    private FeedbackRequest feedbackRequest;

    public FeedbackPage(AnimationActivity activity) {
        super(activity);
    }

    private void submitFeedback(String content, String contacts) {
        // Cancelling first keeps at most one request alive, and the field then points only at the
        // newest one.
        cancelRequest();
        feedbackRequest = new FeedbackRequest(this, content, contacts);
        feedbackRequest.send(activity);
        showLoadingDialog(30000, true, 0);
    }

    private void cancelRequest() {
        if (null != feedbackRequest) {
            feedbackRequest.cancel();
            feedbackRequest = null;
        }
    }

    @Override
    public void onActivityResult(int resultCode, int resultType, Intent resultData) {
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int type) {
    }

    @Override public void onResponse(HttpResponse2 response, int requestCount) {
        if (response.getHttpRequest() == feedbackRequest) {
            dismissLoadingDialog();
            // requestCount acts as a status here: 1 shows the network-error toast, 2 the timeout
            // toast, and any other value means a real reply, which is cast to BaseResult.
            if (requestCount == 1) {
                showToastId(R.string.network_exception_retry_later);
            } else if (requestCount == 2) {
                showToastId(R.string.network_timeout);
            } else {
                BaseResult result = (BaseResult) response;
                if (result.requestSuccess()) {
                    if (null != activity) {
                        // RESULT_OK is what the settings page checks in onActivityResult before it
                        // shows its success toast.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.feedback_layout, null);
        contentEdit = (EditText) view.findViewById(R.id.contentedit);
        contactsEdit = (EditText) view.findViewById(R.id.contactsedit);

        // The filter is built with bounds 1 and 100 and has its own toast turned off.
        LengthInputFilter inputFilter = new LengthInputFilter(contentEdit, activity, 1, 100);
        inputFilter.setShowToast(false);

        contentEdit.requestFocus();
        contentEdit.setFilters(new InputFilter[]{inputFilter});

        UserManager userManager = UserManager.getInstance();
        // A logged-in user gets the verified phone prefilled as contact info, and the field can
        // still be edited.
        if (userManager.isLoggedIn()) {
            contactsEdit.setText(userManager.getVerifiedPhone());
        }

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.settings_feedback);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void submit() {
        String content = contentEdit.getText().toString();
        String contacts = contactsEdit.getText().toString();

        // Only the content is required; an empty contacts field is still sent.
        if (StringUtils.isEmpty(content)) {
            showToastId(R.string.feedback_empty_tips);
        } else {
            submitFeedback(content, contacts);
        }
    }
}
