/*
 * Shows a dialog of share-target buttons for an exported item. Each share button first reports a
 * numeric option to the caller's ShareOptionListener, then logs an analytics event through
 * SunflowerHelper, with the event id chosen by whether type equals 2. A help button opens
 * CommonH5Activity on a built help URL. Only the cancel button dismisses the dialog, so picking a
 * share option leaves it open unless the listener closes it.
 */
package com.iflytek.uvoice.create.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.util.H5UrlBuilder;

public class PlatformShareDialog extends BaseDialog {
    /**
     * Set by casting the constructor's context, so the dialog must be created with an Activity or
     * the constructor throws ClassCastException.
     */
    private Activity activity;

    /**
     * Picks the set of analytics event ids: 2 selects one set and any other value selects the
     * other.
     */
    private int type;
    /**
     * May be null; clicks then still log their event but report no option.
     */
    private ShareOptionListener listener;
    @SuppressWarnings("unused")
    private String linkUrl;

    public static interface ShareOptionListener {
        /**
         * @param option 分享的方式<br>
         *               1=QQ<br>
         *               2=微信<br>
         *               3=PC端<br>
         *               4=手机短信
         */
        void onOptionSelected(int option);
    }

    public PlatformShareDialog(Context context, String linkUrl, int type, ShareOptionListener listener) {
        super(context);

        this.listener = listener;
        this.linkUrl = linkUrl;
        this.type = type;
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_platform_dialog);

        // The click-listener fields are instance initializers, so they are already assigned when
        // onCreate wires them to the buttons here.
        findViewById(R.id.btn_send_by_phone).setOnClickListener(sendByPhoneListener);
        findViewById(R.id.btn_send_by_qq).setOnClickListener(sendByQqListener);
        findViewById(R.id.btn_send_by_wx).setOnClickListener(sendByWxListener);
        findViewById(R.id.btn_send_by_pc).setOnClickListener(sendByPcListener);
        findViewById(R.id.btn_help).setOnClickListener(helpListener);
        findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);
    }

    private View.OnClickListener sendByPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onOptionSelected(4);
            }
            // Logged after the callback, and also when no listener is set.
            SunflowerHelper.onEvent(activity, (type == 2 ? "0502012_02"
                    : "0602005_02"));
        }
    };

    private View.OnClickListener sendByQqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onOptionSelected(1);
            }
            SunflowerHelper.onEvent(activity, (type == 2 ? "0502012_01"
                    : "0602010_01"));
        }
    };

    private View.OnClickListener sendByWxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onOptionSelected(2);
            }
            SunflowerHelper.onEvent(activity, (type == 2 ? "0502013_01"
                    : "0602011_01"));
        }
    };

    private View.OnClickListener sendByPcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onOptionSelected(3);
            }
            SunflowerHelper.onEvent(activity, (type == 2 ? "0502013_01"
                    : "0602012_01"));
        }
    };

    private final View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's context starts the page, while the dialog's own context is passed
            // to H5UrlBuilder to build the URL from the help string resource.
            Context context = v.getContext();
            Intent intent = new Intent(context, CommonH5Activity.class);
            intent.putExtra("link_url",
                    H5UrlBuilder.buildUrl(context.getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", context.getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            context.startActivity(intent);

        }
    };

    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The only click handler here that closes the dialog.
            dismiss();
        }
    };
}
