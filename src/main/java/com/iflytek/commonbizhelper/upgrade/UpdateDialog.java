/*
 * Builds a two-button upgrade prompt in an untitled, transparent window. Title and content come
 * from the constructor, and onClick routes button taps to an UpdateClickListener. Both buttons
 * dismiss the dialog before notifying the listener, which may be null. showSingleButton can be
 * called after construction to drop the cancel button and its separator.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.R;

/**
 * 升级对话框
 */
public class UpdateDialog
        extends Dialog
        implements View.OnClickListener {

    private Context context;

    // 对话框Title
    private TextView titleView;
    // 对话框内容
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View separatorLine;

    // 对话框监听器
    private UpdateClickListener listener;

    /**
     * 用户点击确定
     * 用户点击取消
     */
    public interface UpdateClickListener {
        public void onConfirm();

        public void onCancel();
    }

    public UpdateDialog(Context context, String title, String content, UpdateClickListener listener) {
        super(context);
        this.context = context;
        // Called before setContentView in setupViews, because window features must be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // 设置对话框背景为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        this.listener = listener; // 设置对话框监听器
        setupViews(title, content);
    }

    private void setupViews(String title, String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.update_dlg_layout, null, false);
        titleView = (TextView)dialogLayout.findViewById(R.id.title);
        contentView = (TextView)dialogLayout.findViewById(R.id.content);
        confirmButton = (TextView)dialogLayout.findViewById(R.id.dlg_ok);
        cancelButton = (TextView)dialogLayout.findViewById(R.id.dlg_cancel);
        separatorLine = dialogLayout.findViewById(R.id.ver_sep_line);

        confirmButton.setText("立即更新");
        cancelButton.setText("以后再说");

        // A blank title falls back to the fixed text 升级, so the title area is never left empty.
        if (!StringUtils.isBlank(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("升级");
        }

        // A blank content is not applied, which leaves whatever text the layout defines.
        if (!StringUtils.isBlank(content)) {
            contentView.setText(content);
        }

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(dialogLayout);
    }

    /**
     * 显示单个按钮样式
     */
    public void showSingleButton() {
        cancelButton.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
        // Switches the confirm button to the bottom background drawable used when it stands alone
        // in the button row.
        confirmButton.setBackgroundResource(R.drawable.dialog_bottom_bg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are matched by view identity against the stored fields, so taps from any other
        // view do nothing.
        if (v == confirmButton) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v == cancelButton) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
