/*
 * Binds a Label to a text view, showing its text on a rounded background that
 * RoundBackgroundHelper builds from the label's rgb value. On older platforms it falls back to a
 * flat background color parsed from the helper's default color string.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

/**
 * 标签
 *
 */
public class LabelHolder extends ItemHolder<Label> {

    private final TextView labelText;
    private final RoundBackgroundHelper labelStyler;

    protected LabelHolder(View itemView) {
        super(itemView);
        labelText = (TextView) itemView.findViewById(R.id.label);
        labelStyler = new RoundBackgroundHelper(itemView.getContext());
    }

    @Override
    protected void onBindData(Label data) {
        super.onBindData(data);

        labelText.setText(data.text);
        // View.setBackground(Drawable) was added in API 16, so earlier versions take the
        // plain-color branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            labelText.setBackground(labelStyler.createDrawable(data.rgb));
        } else {
            labelText.setBackgroundColor(Color.parseColor(labelStyler.getDefaultColor()));
        }
    }
}
