/*
 * Serves the two pages of the audio section's ViewPager: page 0 lists data.manWorks and page 1
 * lists data.robotWorks. Each page is inflated fresh in instantiateItem and filled through a
 * MultiTypeAdapter that has a single WorksHolderFactory binding. The page's root view doubles as
 * the key object that isViewFromObject compares. destroyItem removes that same view, so nothing is
 * cached between page lifetimes.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;

import java.util.ArrayList;

class AudioPagerAdapter extends PagerAdapter {

    private final AudioSectionData data;
    private final View.OnClickListener manListener;
    private final View.OnClickListener robotListener;

    AudioPagerAdapter(AudioSectionData audioData,
                      View.OnClickListener manListener,
                      View.OnClickListener robotListener) {
        this.data = audioData;
        this.manListener = manListener;
        this.robotListener = robotListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at two, which matches AudioSectionHolder's two tab ids; any position other than 0
        // falls into the robotWorks branch.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so that the explicit addView below is the only attach; the
        // same root is then returned as the page key.
        View root = LayoutInflater
                .from(container.getContext())
                .inflate(R.layout.fragment_home_audio_simple_pager, container, false);
        LinearLayoutForListView list = (LinearLayoutForListView) root.findViewById(R.id.recyclerview);

        //-- 因为两个 ListView 共用 Holder，所以标记 Holder 所在的 Pager 位置
        ArrayList<TypeBinding<Works>> holderFactories = new ArrayList<>();
        // Page 0 passes null for the robot listener, so only page 1's holders receive both
        // listeners.
        if(position == 0) {
            holderFactories.add(new TypeBinding<>(
                    Works.class,
                    new WorksHolderFactory(manListener, null, position)
            ));
            list.setAdapter(
                    new MultiTypeAdapter<>(data.manWorks, holderFactories)
            );
        } else {
            holderFactories.add(new TypeBinding<>(
                    Works.class,
                    new WorksHolderFactory(manListener, robotListener, position)
            ));
            list.setAdapter(
                    new MultiTypeAdapter<>(data.robotWorks, holderFactories)
            );
        }

        container.addView(root);

        return root;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the root view itself as the
        // key.
        return object == view;
    }
}
