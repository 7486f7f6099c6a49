/*
 * Puts a single LengthInputFilter, with a character regex and no toast, on an EditText.
 */
package com.iflytek.uvoice.util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.iflytek.common.util.LengthInputFilter;

/**
 * 输入框过滤辅助类
 */
public class InputFilterHelper {

    /**
     * 添加输入过滤规则
     *
     * @param context  Context
     * @param editText EditText
     */
    public static void applyInputFilter(Context context, EditText editText) {
        LengthInputFilter f = new LengthInputFilter(editText, context, 3, 20);

        f.setShowToast(false);
        f.setRegexFilter("[^[a-zA-Z0-9],.-_!@#$%&*]");
        // setFilters replaces every filter the field already had, so only this one remains.
        editText.setFilters(new InputFilter[]{f});
    }

}
