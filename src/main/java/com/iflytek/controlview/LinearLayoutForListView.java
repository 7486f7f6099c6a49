/*
 * Lays out every row of a BaseAdapter as a plain child of a LinearLayout, without scrolling or
 * view recycling. setAdapter registers a data observer and builds the rows at once. After that,
 * each change or invalidation reported by the adapter reruns updateViews, which rebinds existing
 * children, appends missing ones and trims extra ones so the child count matches the adapter.
 */
package com.iflytek.controlview;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;
    private View.OnClickListener itemClickListener = null;

    public LinearLayoutForListView(Context context) {
        super(context);

    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LinearLayoutForListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Reads adapter without a null check, so setAdapter must run before any direct call.
     */
    public void updateViews() {
        View v;
        int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            if (index < getChildCount()) {
                // The returned view is discarded here, so the adapter must fill the passed
                // convertView in place for existing rows to show new data.
                adapter.getView(index, this.getChildAt(index), this);
            } else {
                v = adapter.getView(index, null, this);
                this.addView(v);
                if (null != itemClickListener) {
                    v.setOnClickListener(itemClickListener);
                }
            }
        }
        // Example: 5 children and a count of 3 rebinds children 0 to 2, then removeViews(3, 2)
        // drops the last two.
        int oldSize = getChildCount();
        if (count < oldSize) {
            removeViews(count, oldSize - count);
        }
        this.requestLayout();
    }
    
    
    public ListAdapter getAdapter() {
		return adapter;
	}
    
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // This observer keeps the rows in step with the adapter, so notifyDataSetChanged on the
        // adapter is enough to refresh them.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateViews();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateViews();
            }
        });
        updateViews();
    }

}
