/*
 * Shows a list of banners as an auto-flipping image carousel with a row of position dots under it.
 * onBindData decides visibility. bindBanners then resizes the flipper to one image per banner,
 * loads the images, starts flipping and calls updateDots. The dot views are shared: updateDots
 * builds them, and BannerFlipListener moves the selected mark as pages change and forwards page
 * clicks, tagged with their position.
 */
package com.iflytek.uvoice.res.scene.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.OnFlipListener;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.widget.RatioRelativeLayout;

import java.util.List;

public class CreateSceneBannerModelViewHolder extends
        CommonRecyclerViewHolder<SceneBannerModel> {

    private final RatioRelativeLayout bannerLayout;

    private final EnViewFlipper bannerFlipper;

    private final LinearLayout dotsLayout;

    public CreateSceneBannerModelViewHolder(ViewGroup parent,
            View.OnClickListener listener) {
        super(parent, R.layout.fragment_home_banner);
        bannerLayout = itemView.findViewById(R.id.banner_layout);
        bannerLayout.setRatio(2.4f);
        bannerFlipper = bannerLayout.findViewById(R.id.banner_flipper);
        bannerFlipper.setInAnimation(parent.getContext(), R.anim.push_left_in,
                R.anim.push_right_in);
        bannerFlipper.setOutAnimation(parent.getContext(),
                R.anim.push_left_out, R.anim.push_right_out);
        // Pages change every 5000 ms, once startAutoFlip is called in bindBanners.
        bannerFlipper.setFlipInterval(5000);
        bannerFlipper.setFlipListener(new BannerFlipListener(listener));
        dotsLayout = bannerLayout.findViewById(R.id.banner_dots);
    }

    /**
     * Reuses flipper children rather than rebuilding them, removing extras from the end and
     * inflating missing ones so the child count equals the banner count. Example: 5 children and 3
     * banners gives removeViews(3, 2), while 1 child and 4 banners inflates 3 more. A null or
     * empty list returns early and leaves the old pages in place.
     */
    private void bindBanners(List<Banner> banners) {
        if (banners == null || banners.size() <= 0)
            return;
        int cur = bannerFlipper.getChildCount();
        int size = banners.size();
        if (cur > size) {
            bannerFlipper.removeViews(size, cur - size);
        } else if (cur < size) {
            for (int i = cur; i < size; i++) {
                SimpleDraweeView iv = (SimpleDraweeView) LayoutInflater
                        .from(itemView.getContext()).inflate(
                                R.layout.simple_drawee_view, bannerFlipper,
                                false);
                bannerFlipper.addView(iv);
            }
        }

        // After the resize, flipSize equals banners.size(), so banners.get(i) stays in range.
        final int flipSize = bannerFlipper.getChildCount();
        for (int i = 0; i < flipSize; i++) {
            Banner banner = banners.get(i);
            SimpleDraweeView iv = (SimpleDraweeView) bannerFlipper
                    .getChildAt(i);
            // Stores the Banner on the view under banner_colres_tag, so the tag travels with the
            // view into the click listener.
            iv.setTag(R.id.banner_colres_tag, banner);
            ImageLoader.loadUrl(iv, banner.img_url);
        }
        bannerFlipper.startAutoFlip();
        updateDots(banners);
    }

    /**
     * Reuses dot views by index and creates a 6 dp square ImageView, with half a dot of margin on
     * each side, only when the row is short. It then trims any surplus dots from the end. A single
     * banner hides and clears the row. Example: 3 old dots and 5 banners reuses 3 and adds 2; with
     * 2 banners, removeViews(2, 1) drops the third.
     */
    private void updateDots(List<Banner> banners) {
        if (banners == null || banners.isEmpty())
            return;
        final int size = banners.size();
        if (size <= 1) {
            dotsLayout.setVisibility(View.GONE);
            dotsLayout.removeAllViews();
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
            final int dotSize = DensityUtils.dpToPx(6f, itemView.getContext());
            for (int i = 0; i < size; i++) {
                ImageView ivDot = null;
                if (i < dotsLayout.getChildCount()) {
                    ivDot = (ImageView) dotsLayout.getChildAt(i);
                } else {
                    ivDot = new ImageView(itemView.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize,
                            dotSize);
                    lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
                    ivDot.setLayoutParams(lp);
                    dotsLayout.addView(ivDot);
                }
                // Only the first dot gets the selected drawable here; onPageSelected moves it
                // later.
                if (i == 0) {
                    ivDot.setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    ivDot.setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
            final int curSize = dotsLayout.getChildCount();
            if (curSize > size) {
                dotsLayout.removeViews(size, curSize - size);
            }
        }
    }

    @Override
    public void onBindData(SceneBannerModel model) {
        // Hides the whole banner area when there is nothing to show, so pages from an earlier bind
        // are not left visible.
        if (!CollectionUtils.isEmpty(model.banners)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bindBanners(model.banners);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private class BannerFlipListener implements OnFlipListener {

        private final View.OnClickListener listener;

        private BannerFlipListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageSelected(int position, boolean byPress) {
            final int cur = dotsLayout.getChildCount();
            for (int i = 0; i < cur; i++) {
                if (position == i) {
                    dotsLayout.getChildAt(i).setBackgroundResource(
                            R.drawable.recm_banner_dot_sel);
                } else {
                    dotsLayout.getChildAt(i).setBackgroundResource(
                            R.drawable.recm_banner_dot_nor);
                }
            }
        }

        @Override
        public boolean onItemClick(View view, int position) {
            view.setTag(R.id.adapter_item_position, position);
            listener.onClick(view);
            return true;
        }
    }
}
