/*
 * Supplies the real-anchor variant of BaseAnchorTabFragment by taking its speakers from AppCache's
 * real-anchor list, listing them in a VirtualAnchorAdapter with its last flag false, showing the
 * real-anchor tips, and reporting page start and end through SunflowerHelper.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

public class RealAnchorTabFragment extends BaseAnchorTabFragment {

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            onFragmentShow();
            SunflowerHelper.onPageStart(activity, "0702000_06");
        } else {
            onFragmentHide();
            // The end event names "0702000_06", the same page id that the visible branch and
            // onLazyLoad start, so the two calls pair up.
            SunflowerHelper.onPageEnd(this.activity, "0702000_07",
                    "0702000_06");
        }
    }

    @Override
    public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers) {
        return new VirtualAnchorAdapter(activity, speakers, this, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The first lazy load also starts the "0702000_06" page event.
        SunflowerHelper.onPageStart(activity, "0702000_06");
    }

    @Override
    public SpeakersQryByCategResult getCachedSpeakers() {
        return AppCache.getRealAnchorList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsView.setText(R.string.realanchor_tips);
        // The tips view is shown for this tab with the real-anchor text.
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getTabType() {
        return 2;
    }
}
