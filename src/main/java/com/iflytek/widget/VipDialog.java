/*
 * Dialog that tells the user how many free uses remain and offers three choices: close, a cancel
 * action, or becoming VIP. The remaining count is the cached config's free_limit minus usedCount.
 * The nested SpeakerClickListener lets click handlers carry a Speaker.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

public class VipDialog extends BaseDialog {

    private final View.OnClickListener cancelListener;

    private final View.OnClickListener vipListener;

    /**
     * Close only dismisses; neither caller listener runs for it.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private final int usedCount;

    public VipDialog(Context context, View.OnClickListener cancelListener,
                     View.OnClickListener vipListener, int usedCount) {
        super(context);
        this.cancelListener = cancelListener;
        this.vipListener = vipListener;
        this.usedCount = usedCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_dialog);
        TextView message = (TextView) findViewById(R.id.message);
        AppBaseConfigResult config = AppCache.getAppBaseConfig();
        int remainCount = 0;
        // Same rule as VipChoiceDialog: 0 unless config and ext5_field exist and free_limit is at
        // least usedCount. So free_limit 5 with 2 used shows 3.
        if (config != null && config.ext5_field != null
                && config.ext5_field.free_limit >= usedCount) {
            remainCount = config.ext5_field.free_limit - usedCount;
        }
        Context context = getContext();
        // vip_dialog_hint takes the count as its format argument and is rendered through
        // Html.fromHtml.
        message.setText(Html.fromHtml(context.getResources().getString(
                R.string.vip_dialog_hint, remainCount)));
        findViewById(R.id.btn_close).setOnClickListener(dismissListener);
        // cancel_to_create and to_be_vip each wrap one caller listener, with this dialog, in
        // DismissClickListener.
        findViewById(R.id.cancel_to_create).setOnClickListener(new DismissClickListener(this, cancelListener));
        findViewById(R.id.to_be_vip).setOnClickListener(new DismissClickListener(this, vipListener));
    }

    /**
     * Abstract click listener that holds the Speaker it was created for; subclasses implement
     * onClick and read it through getSpeaker.
     */
    public abstract static class SpeakerClickListener implements View.OnClickListener {
        protected Speaker speaker;

        public SpeakerClickListener(Speaker speaker) {
            this.speaker = speaker;
        }

        public Speaker getSpeaker() {
            return speaker;
        }
    }
}
