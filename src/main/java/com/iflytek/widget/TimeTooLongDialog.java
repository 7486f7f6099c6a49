/*
 * Dialog that reports a duration together with a limit and offers one button back to editing. Both
 * values are inserted into string resources that are rendered as HTML.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.controlview.dialog.BaseDialog;

public class TimeTooLongDialog extends BaseDialog {

    /**
     * Passed through DateUtils.formatElapsed before display.
     */
    private final long duration;
    /**
     * Inserted into the hint string as a raw number, with no formatting.
     */
    private final long limit;
    private final View.OnClickListener editClickListener;

    public TimeTooLongDialog(Context context, long duration, long limit, View.OnClickListener editClickListener) {
        super(context);
        this.duration = duration;
        this.limit = limit;
        this.editClickListener = editClickListener;
    }

    private String formatDuration() {
        return DateUtils.formatElapsed(duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_time_too_long_dialog);
        TextView message = (TextView) findViewById(R.id.message);
        Context context = getContext();
        // The string resource carries HTML markup, so Html.fromHtml turns the filled-in result
        // into styled text.
        message.setText(Html.fromHtml(context.getString(R.string.ring_message_format, formatDuration())));
        // The same local is reused for the hint view.
        message = (TextView) findViewById(R.id.message_hint);
        message.setText(Html.fromHtml(context.getString(R.string.ring_hint_format, limit)));
        // cancel_to_edit is the only control given a listener here.
        findViewById(R.id.cancel_to_edit).setOnClickListener(new DismissClickListener(this, editClickListener));
    }
}
