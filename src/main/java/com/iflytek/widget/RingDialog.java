/*
 * Dialog with an optional message, a negative and a positive button, and a fixed fee notice built
 * from HTML markup. The constructor only stores its arguments, and onCreate inflates the layout,
 * applies them and formats the notice.
 */
package com.iflytek.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.helper.HtmlTextFormatter;

public class RingDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;
    private boolean showMessage;
    /**
     * Kept for building the HtmlTextFormatter and reading the offset dimension in onCreate.
     */
    private Context context;

    private TextView tipView;

    public RingDialog(Context context, View.OnClickListener confirmListener, boolean showMessage) {
        super(context);
        this.context = context;
        this.confirmListener = confirmListener;
        this.showMessage = showMessage;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ring_dialog);
        View message = findViewById(R.id.message);
        // GONE rather than INVISIBLE, so a hidden message takes up no space.
        message.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        // The negative button gets a null listener; only the positive one carries confirmListener.
        findViewById(R.id.button_negative).setOnClickListener(new DismissClickListener(this, null));
        findViewById(R.id.button_positive).setOnClickListener(new DismissClickListener(this, confirmListener));

        tipView = (TextView) findViewById(R.id.ring_tip);
        HtmlTextFormatter formatter=new HtmlTextFormatter(context);
        // getDimension returns the sp_7 resource already converted to pixels.
        formatter.setVerticalOffset(context.getResources().getDimension(R.dimen.sp_7));
        // The notice is a heading followed by four numbered items separated by <Br/> tags, with
        // the heading and the items in two different colors.
        SpannableStringBuilder tipSpan=(SpannableStringBuilder)formatter.parseHtml("<font color='#333333'>资费须知</font>"
                +"<Br/>"+"<font color='#8e8e8e'>1. 商务彩铃是基于彩铃功能业务的基础上为客户提供定制个性化宣传铃音的服务。"
                +"<Br/>"+"2. 商务彩铃需要支付两项费用(彩铃功能费商务彩铃费)，若您已开通过彩铃功能则无需再次支付彩铃功能费。"
                +"<Br/>"+"3. 资费由运营商按照当地标准收取，从用户手机话费中扣除。本应用不收取费用。"
                +"<Br/>"+"4. 彩铃开通遇到问题请联系客服：<Br/>400-123-4567</font>");
        tipView.setText(tipSpan);
        // LinkMovementMethod lets clickable spans in the parsed text respond to taps.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
