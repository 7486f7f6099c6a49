/*
 * Abstract dialog base in this package whose only code passes its context to the controlview
 * BaseDialog.
 */
package com.iflytek.widget;

import android.content.Context;

/**
 * <code>BaseDialog.java</code><br>
 * Description: 自定义对话框基类 <br>
 */
public abstract class BaseDialog extends com.iflytek.controlview.dialog.BaseDialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
