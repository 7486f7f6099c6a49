/*
 * Dialog whose layout depends on the free flag. The free layout also shows how many free uses
 * remain, computed from the cached app config and the used count. The close button only dismisses,
 * while the VIP button goes through DismissClickListener with the caller's listener.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * Extends the BaseDialog of this package, not the controlview one that RingDialog imports.
 */
public class VipChoiceDialog extends BaseDialog {

    private final View.OnClickListener vipListener;

    /**
     * Close only dismisses; no caller listener runs for it.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private final int usedCount;
    private final boolean free;

    public VipChoiceDialog(Context context,
                           View.OnClickListener vipListener, int usedCount, boolean free) {
        super(context);
        this.vipListener = vipListener;
        this.usedCount = usedCount;
        this.free = free;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain btn_close and to_be_vip, because those lookups run for either
        // choice.
        setContentView(free ? R.layout.layout_vip_dialog_free : R.layout.layout_vip_dialog_recharge);

        if (free) {
            TextView message2 = (TextView) findViewById(R.id.message_2);
            AppBaseConfigResult config = AppCache.getAppBaseConfig();
            int remainCount = 0;
            // The count stays 0 when the config or its ext5_field is missing or usedCount exceeds
            // free_limit, so it is never negative. For example, free_limit 3 with 1 used gives 2,
            // and with 5 used gives 0.
            if (config != null && config.ext5_field != null
                    && config.ext5_field.free_limit >= usedCount) {
                remainCount = config.ext5_field.free_limit - usedCount;
            }
            Context context = getContext();
            message2.setText(Html.fromHtml(context.getResources().getString(
                    R.string.vip_dialog_hint, remainCount)));
        }

        findViewById(R.id.btn_close).setOnClickListener(dismissListener);
        findViewById(R.id.to_be_vip).setOnClickListener(new DismissClickListener(this, vipListener));
    }
}
