/*
 * Renders the home page's top row: an auto-flipping banner carousel with indicator dots, plus a
 * dubbing-category block. The category block's two entries get fixed click listeners and
 * description text from the cached app base config. Carousel images and dots are reused across
 * binds and trimmed or extended to the banner count, so repeated binds do not pile up child views.
 * BannerFlipperListener keeps the selected dot in step with the shown page and forwards banner
 * clicks with the index tagged on the view.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.util.CollectionUtils;

import java.util.List;

/**
 * 顶部横幅 & 配音分类
 *
 */
class BannerHolder extends CommonRecyclerViewHolder<BannerListData> {

    private final View bannerLayout;
    private final EnViewFlipper bannerFlipper;
    private final LinearLayout dotsLayout;
    private final ResizeOptions resizeOptions;
    private final TextView robotDesc;
    private final TextView manDesc;

    BannerHolder(ViewGroup parent, View.OnClickListener bannerListener,
                 View.OnClickListener manListener, View.OnClickListener robotListener) {
        super(parent, R.layout.fragment_home_banner_layout);
        bannerLayout = itemView.findViewById(R.id.banner_layout);
        // banner轮播区域
        bannerFlipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);
        bannerFlipper.setInAnimations(R.anim.push_left_in, R.anim.push_right_in);
        bannerFlipper.setOutAnimations(R.anim.push_left_out, R.anim.push_right_out);
        bannerFlipper.setFlipInterval(5000);
        // Banner clicks reach bannerListener only through this listener, which tags the clicked
        // view with its index first.
        bannerFlipper.setFlipperListener(new BannerFlipperListener(bannerListener));
        dotsLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
        //-- 配音分类
        View audioType = itemView.findViewById(R.id.audio_type);
        // The title text view is found inside item_title, which is itself inside the audio_type
        // block.
        TextView audioTypeTitle = (TextView) audioType
                .findViewById(R.id.item_title).findViewById(R.id.title);
        audioTypeTitle.setText("我要配音");
        View robotLayout = audioType.findViewById(R.id.robot_audio_simple);
        robotLayout.setOnClickListener(robotListener);
        View manLayout = audioType.findViewById(R.id.man_audio_simple);
        manLayout.setOnClickListener(manListener);

        robotDesc = (TextView) audioType.findViewById(R.id.robot_simple_desc);
        manDesc = (TextView) audioType.findViewById(R.id.man_simple_desc);

        // 按图片的宽高比来计算控件的宽高，控件宽为屏幕的 67%
        float availableWidthRatio = 0.67f;
        int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        int bannerWidth = (int) (availableWidthRatio * screenWidth);
        // Decode size for the banner images, with 0.67 applied to both width and height. For
        // example, a 1080 px wide screen gives width (int)723.6 = 723 and height 723 / 1080 * 556
        // * 0.67 = 249.
        int bannerHeight = (int) (bannerWidth / (1080F) * (556F) * availableWidthRatio);
        resizeOptions = new ResizeOptions(bannerWidth, bannerHeight);
    }

    private void renderBanners(List<Banner> banners) {
        // A null or empty list leaves the carousel and dots as they were; onBindData hides the
        // whole banner layout in that case.
        if(banners != null && banners.size() > 0) {
            int count = banners.size();
            int childCount = bannerFlipper.getChildCount();
            // Children are reused: extra image views are removed from the end, and missing ones
            // are inflated detached and then added, so the flipper ends with exactly count
            // children.
            if(childCount > count) {
                bannerFlipper.removeViews(count, childCount - count);
            } else if(childCount < count) {
                for(int i = childCount; i < count; ++i) {
                    SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater
                            .from(itemView.getContext())
                            .inflate(R.layout.simple_drawee_view, bannerFlipper, false);
                    bannerFlipper.addView(imageView);
                }
            }

            // After the adjustment above childCount equals banners.size(), so banners.get(i) stays
            // in range.
            childCount = bannerFlipper.getChildCount();
            for(int i = 0; i < childCount; ++i) {
                Banner banner = banners.get(i);

                SimpleDraweeView imageView = (SimpleDraweeView) bannerFlipper.getChildAt(i);
                // Each Banner is attached to its own image view, and that view is what onItemClick
                // hands to the click listener.
                imageView.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.loadUrlResized(imageView, banner.img_url, resizeOptions);
            }

            bannerFlipper.refresh();
            renderDots(banners);
        }
    }

    private void renderDots(final List<Banner> datas) {
        if(datas != null && !datas.isEmpty()) {
            int count = datas.size();
            // A single banner gets no indicator: the dots are hidden and removed, so they show
            // only for two or more banners.
            if(count <= 1) {
                dotsLayout.setVisibility(View.GONE);
                dotsLayout.removeAllViews();
                return;
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
            }

            // Each dot is 6 dp square with half a dot of margin on each side, so adjacent dots sit
            // one dot-width apart. For example, a 6 px dot has 3 px margins and a 6 px gap.
            int dotSize = DensityUtils.dpToPx(6f, itemView.getContext());
            for(int k = 0; k < count; ++k) {
                ImageView dot;
                // Existing dots are reused by index, and new ones are created only past the
                // current child count.
                if(k < dotsLayout.getChildCount()) {
                    dot = (ImageView) dotsLayout.getChildAt(k);
                } else {
                    dot = new ImageView(itemView.getContext());
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                    dotParams.setMargins(dotSize / 2, 0, dotSize / 2, 0);
                    dot.setLayoutParams(dotParams);
                    dotsLayout.addView(dot);
                }

                // Every render resets the selection to the first dot; after that, onPageChanged
                // moves it.
                if(k == 0) {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }

            // Leftover dots from a longer previous list are trimmed; for example, 5 existing dots
            // followed by 3 banners removes the last 2.
            int childCount = dotsLayout.getChildCount();
            if(childCount > count) {
                dotsLayout.removeViews(count, childCount - count);
            }
        }
    }

    @Override
    public void onBindData(BannerListData data) {
        //-- 首页推荐横幅
        if(!CollectionUtils.isEmpty(data.banners)) {
            bannerLayout.setVisibility(View.VISIBLE);
            renderBanners(data.banners);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        //-- app base config
        if(AppCache.getAppBaseConfig() != null) {
            AppBaseConfigResult baseConfig = AppCache.getAppBaseConfig();
            if(baseConfig != null) {
                robotDesc.setText(baseConfig.speaker_synth_tip);
                manDesc.setText(baseConfig.speaker_real_tip);
            }
        }
    }

    private class BannerFlipperListener implements FlipperListener {

        private final View.OnClickListener clickListener;

        private BannerFlipperListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onPageChanged(int position, boolean isCarousel) {
            // Driven by the dot count rather than the banner count, so with a single banner there
            // are no dots and nothing is updated.
            int count = dotsLayout.getChildCount();
            for(int i = 0; i < count; ++i) {
                if(position == i) {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
        }

        @Override
        public boolean onItemClick(View view, int index) {
            // The index is stored under adapter_item_position before the shared listener runs, so
            // that listener can read which banner was tapped from the view.
            view.setTag(R.id.adapter_item_position, index);
            clickListener.onClick(view);
            return true;
        }
    }
}
