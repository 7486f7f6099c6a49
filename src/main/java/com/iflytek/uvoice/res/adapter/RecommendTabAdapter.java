/*
 * Turns a list of Location entries into a recommendation screen with one row per entry. Each row's
 * kind comes from Location.getType(): a banner carousel, a category grid, a vertical audio sample
 * list, or a horizontal list of works, video templates or speakers. onCreateViewHolder and
 * onBindViewHolder test the same numeric type codes to pick a holder class and its bind method, so
 * a new row kind must be added to both chains. Taps and scroll stops go out through
 * RecommendTabListener or as SunflowerHelper events. setSelection and setPlayer mark which item in
 * which row is currently playing.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.device.DeviceChecks;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Location;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.AudioSampleActivity;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Outer adapter whose rows host their own inner adapters. Most click handling is delegated to the
 * listener passed at construction.
 */
public class RecommendTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate layouts, start activities, convert dp to pixels and send events; the inner
     * holder classes read it too.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * One inner adapter per row kind, shared by every row of that kind. The audio, works, video
     * and speaker binds replace theirs when the bound location carries a different list reference,
     * so the field holds the adapter of whichever row of that kind was bound last.
     */
    private CategoryGridAdapter categoryAdapter;
    private InnerBrandAdapter brandAdapter;
    private InnerSpeakerAdapter speakerAdapter;
    private InnerVideoTemplateAdapter videoTemplateAdapter;
    private SampleAdapter audioSampleAdapter;

    /**
     * Handed only to the inner adapter of the row at selectedIndex; every other row of that kind
     * receives null when bound.
     */
    private MediaItem player;
    /**
     * Outer adapter position of the row holding the selected item; -1 means none, since no
     * position is negative.
     */
    private int selectedIndex = -1;
    /**
     * Position of the selected item inside that row's inner list, passed to the inner adapter as
     * its selected position.
     */
    private int selectedOffset = -1;

    /**
     * May be null; every callback site checks it before use.
     */
    private RecommendTabAdapter.RecommendTabListener listener;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<Location> locations;

    public RecommendTabAdapter(Context context, List<Location> locations, RecommendTabAdapter.RecommendTabListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.locations = locations;
        this.listener = listener;
    }

    /**
     * Only stores the values. Rows read them on their next bind, so visible rows change only after
     * they are rebound.
     */
    public void setSelection(int index, int offset) {
        selectedIndex = index;
        selectedOffset = offset;
    }

    /**
     * Also only stored; read during the audio and works binds together with the selection.
     */
    public void setPlayer(MediaItem player) {
        this.player = player;
    }

    /**
     * Compares by reference, so a list changed in place and passed again does not trigger a
     * refresh.
     */
    public void setLocations(List<Location> locations) {
        if (this.locations != locations) {
            this.locations = locations;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return locations != null ? locations.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type code is read straight from the entry, so each entry reached here must be
        // non-null.
        return locations.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The null checks here return before any view is touched.
        if (holder == null) {
            return;
        }
        int itemViewType = getItemViewType(position);
        Location location = locations.get(position);
        if (location == null) {
            return;
        }
        // Same codes as in onCreateViewHolder; the cast in each branch relies on that pairing. A
        // code matched by neither chain binds nothing.
        if (itemViewType == 49) {
            bindBanner((BannerHolder) holder, location, position);
        } else if (itemViewType == 81) {
            bindCategory((CategoryHolder) holder, location, position);
        } else if (itemViewType == 2) {
            bindAudioSample((AudioSampleHolder) holder, location, position);
        } else if (itemViewType == 1) {
            bindBranding((BrandingHolder) holder, location, position);
        } else if (itemViewType == 17) {
            bindVideoSample((VideoSampleHolder) holder, location, position);
        } else if (itemViewType == 65) {
            bindAnchor((AnchorHolder) holder, location, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null unless viewType is one of the six codes below.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 49) {
            // Each layout is paired with the holder whose constructor looks up that layout's view
            // ids.
            BannerHolder bannerHolder = new BannerHolder(inflater.inflate(R.layout.rec_banner_layout, parent, false));
            holder = bannerHolder;
        } else if (viewType == 81) {
            CategoryHolder categoryHolder = new CategoryHolder(inflater.inflate(R.layout.category_item_layout, parent, false));
            holder = categoryHolder;
        } else if (viewType == 2) {
            AudioSampleHolder audioSampleHolder = new AudioSampleHolder(inflater.inflate(R.layout.audiosample_item_layout, parent, false));
            holder = audioSampleHolder;
        } else if (viewType == 1) {
            BrandingHolder brandingHolder = new BrandingHolder(inflater.inflate(R.layout.item_brandlocation_layout, parent, false));
            holder = brandingHolder;
        } else if (viewType == 17) {
            VideoSampleHolder videoHolder = new VideoSampleHolder(inflater.inflate(R.layout.item_videotemplate_location_layout, parent, false));
            holder = videoHolder;
        } else if (viewType == 65) {
            AnchorHolder anchorHolder = new AnchorHolder(inflater.inflate(R.layout.item_speakerlocation_layout, parent, false));
            holder = anchorHolder;
        }
        return holder;
    }

    /**
     * Reuses the current speaker adapter when it already holds this location's list. It builds a
     * new one only for a different, non-empty list; a null or empty list leaves whatever adapter
     * the recycler already had.
     */
    private void bindAnchor(AnchorHolder anchorHolder, final Location location, final int position) {
        anchorHolder.location = location;
        anchorHolder.title.setText(location.location_name);
        if ((speakerAdapter == null
                || speakerAdapter.getSpeakers() != location.mSpeakers)
                && location.mSpeakers != null
                && !location.mSpeakers.isEmpty()) {
            // The click listener captures this location and position, so callbacks report the row
            // the adapter was built for.
            speakerAdapter = new InnerSpeakerAdapter(context, location.mSpeakers);
            anchorHolder.recyclerView.setAdapter(speakerAdapter);
            speakerAdapter.setOnItemClickListener(new InnerSpeakerAdapter.OnSpeakerItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker, int index) {
                    if (listener != null) {
                        listener.onSpeakerClick(speaker, location, position, index);
                    }
                }
            });
        }
        // Hides the divider under the last row. Nothing here makes it visible again if a recycled
        // holder later binds a different position.
        if (position == getItemCount() - 1) {
            anchorHolder.dividerView.setVisibility(View.GONE);
        }
    }

    private void bindAudioSample(final AudioSampleHolder audioSampleHolder, final Location location, final int position) {
        audioSampleHolder.title.setText(location.location_name);

        // Unlike the speaker and works rows, this rebuild does not check the works list for null
        // or emptiness.
        if (audioSampleAdapter == null
                || audioSampleAdapter.getWorks() != location.mWorks) {
            audioSampleAdapter = new SampleAdapter(context, location.mWorks);
            audioSampleAdapter.setSingleLine(true);
            audioSampleHolder.recyclerView.setAdapter(audioSampleAdapter);

            // Both click listeners are attached only when the adapter is rebuilt. The "more" view
            // just opens the sample list, while the arrow also sends an event.
            audioSampleHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,AudioSampleActivity.class);
                    context.startActivity(intent);
                }
            });
            audioSampleHolder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,AudioSampleActivity.class);
                    context.startActivity(intent);

                    // When prog is null the map stays empty and the event is still sent.
                    HashMap<String, String> map=new HashMap<>();
                    if(location.prog!=null) {
                        map.put("c_id", location.prog.prog_id);
                        map.put("c_n", location.prog.prog_name);
                        map.put("loc", String.valueOf(location.location_id));
                    }
                    SunflowerHelper.onEvent(context, "0300016_01", map);
                }
            });
        }
        // Example: after setSelection(3, 2), the row at position 3 marks inner item 2 and receives
        // the player, while any other row of this kind is bound with -1 and null.
        if (selectedIndex == position) {
            audioSampleAdapter.setSelectedPosition(selectedOffset);
            audioSampleAdapter.setPlayer(player);
        } else {
            audioSampleAdapter.setSelectedPosition(-1);
            audioSampleAdapter.setPlayer(null);
        }

        if (position == getItemCount() - 1) {
            audioSampleHolder.dividerView.setVisibility(View.GONE);
        }
    }

    private void bindBranding(final BrandingHolder brandingHolder, final Location location, final int position) {
        brandingHolder.location = location;
        brandingHolder.title.setText(location.location_name);

        // A new works adapter is built only for a different, non-empty list, so brandAdapter may
        // stay null if the first works row has no items.
        if ((brandAdapter == null
                || brandAdapter.getWorks() != location.mWorks)
                && location.mWorks != null
                && !location.mWorks.isEmpty()) {
            brandAdapter = new InnerBrandAdapter(context, location.mWorks);
            brandingHolder.recyclerView.setAdapter(brandAdapter);
            brandAdapter.setOnItemClickListener(new InnerBrandAdapter.OnBrandItemClickListener() {
                @Override
                public void onItemClick(Works works, int index) {
                    if (listener != null) {
                        listener.onWorksClick(works, location, position, index);
                    }
                }

                @Override
                public void onItemLayout(final View itemView) {
                    if (itemView != null) {
                        int height = itemView.getHeight();
                        if (height > 0) {
                            // Posting defers the resize until after the current layout pass, and
                            // the height is read again inside run because it may have changed by
                            // then.
                            brandingHolder.recyclerView.post(new Runnable() {

                                @Override
                                public void run() {
                                    int height = itemView.getHeight();
                                    // some devices need a minimum row height
                                    if (height < 466 && DeviceChecks.isModelSm919()) {
                                        height = 466;
                                    }

                                    ViewGroup.LayoutParams layoutParams = brandingHolder.recyclerView.getLayoutParams();
                                    // Adds 10dp of room below the item. Example: a 300px item at
                                    // density 3 gives 300 + 30 = 330px.
                                    layoutParams.height = height + DensityUtils.dip2px(10, context);
                                    brandingHolder.recyclerView.setLayoutParams(layoutParams);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onPlayClick(Works works, int index) {
                    if (listener != null) {
                        listener.onWorksMoreClick(works, location, position, index);
                    }
                }
            });
        }
        // Guards the case where no works adapter has ever been built because every works list seen
        // so far was null or empty.
        if (brandAdapter != null) {
            if (selectedIndex == position) {
                brandAdapter.setSelectedPosition(selectedOffset);
                brandAdapter.setCurrentPlayer(player);
            } else {
                brandAdapter.setSelectedPosition(-1);
                brandAdapter.setCurrentPlayer(null);
            }
        }
        if (position == getItemCount() - 1) {
            brandingHolder.dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips rebinding when the holder already shows the same Location object, so images are not
     * reloaded and no extra start message is posted.
     */
    private void bindBanner(BannerHolder bannerHolder, Location location, int position) {
        if (location != bannerHolder.getLocation()) {
            bannerHolder.bind(location, position);
        }
    }

    private void bindCategory(CategoryHolder categoryHolder, final Location location, final int position) {
        // The grid's container must sit in a LinearLayout, as its params are cast to that type.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) categoryHolder.contentView.getLayoutParams();
        if (location.mCategorys != null && location.mCategorys.size() > 0) {
            // Unless containAllCategory reports it is already present, appends a synthetic
            // category with id "1" to the location's own list. The added entry then persists and
            // is not added again on later binds.
            if(!location.containAllCategory()){
                Category category=new Category();
                category.category_id="1";
                category.category_name="全部分类";
                location.mCategorys.add(category);
            }

            // The grid is sized for five per row at 85dp each. Example: 6 categories plus the
            // added one make 7, and ceil(7 / 5) = 2 rows give 170dp. With no categories the height
            // is left as it was.
            int gridHeight = 85 * (int) Math.ceil((double) location.mCategorys.size() / 5);
            layoutParams.height = DensityUtils.dip2px(gridHeight, context);
        }
        // The single category adapter is created once and afterwards only fed the new list
        // together with the grid it updates.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryGridAdapter(context, location.mCategorys);
            categoryHolder.gridView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.updateCategories(location.mCategorys, categoryHolder.gridView);
        }

        // Replaced on every bind, so taps report the most recently bound location and position.
        categoryAdapter.setOnCategoryClickListener(new CategoryGridAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(Category category, int index) {
                if (listener != null) {
                    // No works object exists in this row, so null is passed for it.
                    listener.onWorksCategoryClick(null, category, location, position, index);
                }
            }
        });
        if (position == getItemCount() - 1) {
            categoryHolder.dividerView.setVisibility(View.GONE);
        }
    }

    private void bindVideoSample(final VideoSampleHolder videoSampleHolder, final Location location, final int position) {
        videoSampleHolder.location = location;
        videoSampleHolder.title.setText(location.location_name);

        // Same rule as the speaker and works rows: rebuild only for a different, non-empty list.
        if ((videoTemplateAdapter == null
                || videoTemplateAdapter.getTemplates() != location.mVideos)
                && location.mVideos != null
                && location.mVideos.size() > 0) {
            videoTemplateAdapter = new InnerVideoTemplateAdapter(context, location.mVideos);
            videoSampleHolder.recyclerView.setAdapter(videoTemplateAdapter);
            videoTemplateAdapter.setOnItemClickListener(new InnerVideoTemplateAdapter.OnVideoTemplateItemClickListener() {
                @Override
                public void onItemClick(VideoTemplate videoTemplate, int index) {
                    if (listener != null) {
                        listener.onVideoTemplateClick(videoTemplate, location, position, index);
                    }
                }

                @Override
                public void onItemLayout(final View itemView) {
                    // Resizes only once the item has a real height, then re-reads it after the
                    // current layout pass and adds 10dp.
                    if (itemView != null && itemView.getHeight() > 0) {
                        videoSampleHolder.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams layoutParams = videoSampleHolder.recyclerView.getLayoutParams();
                                layoutParams.height = itemView.getHeight() + DensityUtils.dip2px(10, context);
                                videoSampleHolder.recyclerView.setLayoutParams(layoutParams);
                            }
                        });
                    }
                }
            });

            // In this row the "more" view sends the event and the arrow only opens the activity,
            // the opposite of the audio row.
            videoSampleHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoTemplateActivity.class);
                    context.startActivity(intent);

                    HashMap<String, String> map = new HashMap<>();
                    if (location.prog != null) {
                        map.put("c_id", location.prog.prog_id);
                        map.put("c_n", location.prog.prog_name);
                        map.put("loc", String.valueOf(location.location_id));
                    }
                    SunflowerHelper.onEvent(context, "0300017_01", map);
                }
            });
            videoSampleHolder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoTemplateActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        if (position == getItemCount() - 1) {
            videoSampleHolder.dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the grid and the container whose height bindCategory sets.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        public GridView gridView;
        public View contentView;
        private final View dividerView;

        public CategoryHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.gridview_content);
            gridView = (GridView) itemView.findViewById(R.id.gridview);
            dividerView = itemView.findViewById(R.id.view_devider);
        }
    }

    /**
     * Drives the banner carousel: bind fills the flipper with one image view per banner, the
     * flipper reports page changes and clicks back here, and the dot row follows the current page.
     */
    public class BannerHolder extends RecyclerView.ViewHolder implements FlipperListener {
        private View bannerLayout;
        private EnViewFlipper flipper;
        private ImageView[] dots;
        private LinearLayout dotsContainer;
        private ArrayList<Banner> banners;
        private Location location;

        private int position;
        /**
         * Message 1, sent five seconds after bind, starts auto flipping. A Handler built without a
         * Looper uses the looper of the thread constructing the holder.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        startFlipping();
                        break;
                }
            }

        };


        public BannerHolder(View itemView) {
            super(itemView);

            // Keeps a fixed aspect ratio from the screen width. Example: a 1080px wide screen
            // gives 1080 * 45 / 108 = 450px.
            int height = ScreenUtils.getScreenWidth(context) * 45 / 108;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            bannerLayout = itemView.findViewById(R.id.banner_layout);
            flipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);
            // Registers this holder for onPageSelected and onItemClick.
            flipper.setFlipperListener(this);
            // Each call supplies two animations, one per flip direction.
            flipper.setInAnimation(context, R.anim.push_left_in, R.anim.push_right_in);
            flipper.setOutAnimation(context, R.anim.push_left_out, R.anim.push_right_out);
            dotsContainer = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
        }

        /**
         * 更新indicator
         */
        private void updateDots(ArrayList<Banner> banners) {
            // A null or empty list leaves any existing dots untouched.
            if (banners == null || banners.isEmpty()) {
                return;
            }
            int len = banners.size();
            // One banner needs no indicator, so the row is hidden and any old dots are dropped.
            if (len <= 1) {
                dotsContainer.setVisibility(View.GONE);
                if (dots != null) {
                    dotsContainer.removeAllViews();
                    dots = null;
                }
            } else {
                // At most eight dots are shown. Example: 12 banners give 8 dots.
                int count = Math.min(8, len);
                dotsContainer.setVisibility(View.VISIBLE);
                // Dots are rebuilt only when the count changes; otherwise the existing ones keep
                // their current selection state.
                if (dots == null || dots.length != count) {
                    dotsContainer.removeAllViews();
                    dots = new ImageView[count];

                    int width = DensityUtils.dip2px(6, context);
                    for (int i = 0; i < count; i++) {
                        ImageView dot = new ImageView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                        // Half the dot width on each side, so adjacent dots sit one dot width
                        // apart.
                        params.setMargins(width / 2, 0, width / 2, 0);
                        dot.setLayoutParams(params);
                        dots[i] = dot;
                        dotsContainer.addView(dots[i]);
                        // The first dot starts selected to match the first page.
                        if (i == 0) {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        } else {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }

            }
        }

        private void startFlipping() {
            // Ignored while the flipper is already flipping, so repeated start messages do nothing
            // extra.
            if (flipper != null && !flipper.isAutoFlipping()) {
                flipper.startAutoFlip();
            }
        }

        public Location getLocation() {
            return this.location;
        }

        @Override
        public void onPageSelected(int position, boolean auto) {
            // Nothing happens until updateDots has built indicators.
            if (dots == null || dotsContainer == null || dots.length == 0) {
                return;
            }
            int totalCount = banners == null ? 0 : banners.size();
            if (totalCount <= 0) {
                dotsContainer.setVisibility(View.GONE);
                return;
            }
            int indicatorCount = totalCount <= 8 ? totalCount : 8;
            // Pages beyond the eighth wrap onto the dots. Example: with 12 banners, page 9 gives 9
            // % 8 = 1, so the second dot lights.
            position = position % indicatorCount;
            if (position < dots.length) {
                int len = dots.length;
                for (int i = 0; i < len; i++) {
                    if (i == position) {
                        dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                    }
                }
            }
            // Only page changes with auto false are reported as events; timed flips are not
            // logged.
            if(location!=null&&location.prog!=null&&!auto){
                HashMap<String, String> map=new HashMap<>();
                map.put("c_id", location.prog.prog_id);
                map.put("c_n", location.prog.prog_name);
                map.put("loc", String.valueOf(location.location_id));
                SunflowerHelper.onEvent(context, "0300001_02", map);
            }

        }

        /**
         * A null location or a null banner list hides the whole banner layout instead.
         */
        public void bind(Location location, int position) {
            if (location != null && location.mBanners != null) {
                this.position = position;
                this.location = location;
                this.banners = location.mBanners;

                bannerLayout.setVisibility(View.VISIBLE);
                int len = this.banners.size();
                int count = flipper.getChildCount();
                // Trims extra children by removing at index len repeatedly. Example: 5 children
                // and 3 banners remove index 3 twice, leaving 3.
                if (count > len) {
                    for (int i = count - 1; i >= len; i--) {
                        flipper.removeViewAt(len);
                    }
                } else {
                    if (count < len) {
                        for (int i = count; i < len; i++) {
                            // Inflated without a parent; addView on the flipper gives it layout
                            // params.
                            SimpleDraweeView drawView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.simple_drawee_view, null);
                            flipper.addView(drawView);
                        }
                    }
                }
                int childCount = flipper.getChildCount();
                // After trimming or growing, the child count equals the banner count, so get(i)
                // stays in range.
                for (int i = 0; i < childCount; i++) {
                    Banner banner = this.banners.get(i);
                    SimpleDraweeView drawView = (SimpleDraweeView) flipper.getChildAt(i);
                    // The banner is stored on its view so onItemClick can recover it from the
                    // tapped view alone.
                    drawView.setTag(R.id.banner_colres_tag, banner);

                    ImageLoader.loadUrl(drawView, banner.img_url);
                }

                flipper.setFlipInterval(5000);
                updateDots(this.banners);
                // A single banner never auto flips. Each bind of a new location posts another
                // delayed start, which startFlipping ignores if flipping is already running.
                if (this.banners.size() > 1) {
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onItemClick(View view, int index) {
            if (view != null) {
                Object tag = view.getTag(R.id.banner_colres_tag);
                if (tag != null && tag instanceof Banner) {
                    if (listener != null) {
                        listener.onBannerClick((Banner) tag, location, this.position);
                    }
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Unlike the other list rows, this one lays out its items vertically and keeps the
     * XRecyclerView's loading defaults.
     */
    public class AudioSampleHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View contentView;
        private final View moreView;
        public XRecyclerView recyclerView;
        private final View dividerView;
        private final View arrowView;

        public AudioSampleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.location_name);
            contentView = itemView.findViewById(R.id.recyclerview_content);
            recyclerView = (XRecyclerView) itemView.findViewById(R.id.recyclerview);
            moreView =  itemView.findViewById(R.id.more);
            arrowView =  itemView.findViewById(R.id.arr);
            dividerView = itemView.findViewById(R.id.view_devider);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);
        }

    }

    /**
     * location is set by bindBranding and read by the scroll listener to fill the event.
     */
    public class BrandingHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final XRecyclerView recyclerView;
        private final View dividerView;
        private Location location;

        public BrandingHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_location_name);
            recyclerView = (XRecyclerView) itemView.findViewById(R.id.brand_recyclerview);
            dividerView = itemView.findViewById(R.id.view_devider);

            setupRecyclerView(recyclerView);
            // Fires each time scrolling comes to rest, sending an event even when the map is empty
            // because no location or prog is known.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        HashMap<String, String> map=new HashMap<>();
                        if(location!=null&&location.prog!=null){
                            map.put("c_id", location.prog.prog_id);
                            map.put("c_n", location.prog.prog_name);
                            map.put("loc", String.valueOf(location.location_id));
                        }
                        SunflowerHelper.onEvent(context, "0300007_02", map);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as the works row, with its own view ids and event id.
     */
    public class VideoSampleHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final View moreView;
        private final XRecyclerView recyclerView;
        private final View dividerView;
        private final View arrowView;
        private Location location;

        public VideoSampleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_location_name);
            moreView = itemView.findViewById(R.id.tv_more_videotemplate);
            recyclerView = (XRecyclerView) itemView.findViewById(R.id.videotemplate_recyclerview);
            arrowView =  itemView.findViewById(R.id.arr);
            dividerView = itemView.findViewById(R.id.deviderView);

            setupRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        HashMap<String, String> map=new HashMap<>();
                        if(location!=null&&location.prog!=null){
                            map.put("c_id", location.prog.prog_id);
                            map.put("c_n", location.prog.prog_name);
                            map.put("loc", String.valueOf(location.location_id));
                        }
                        SunflowerHelper.onEvent(context, "0300015_02", map);
                    }
                }
            });
        }

    }

    /**
     * Same pattern as the works row for the speaker list; location is set in bindAnchor.
     */
    public class AnchorHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final XRecyclerView recyclerView;
        private final View dividerView;
        private Location location;

        public AnchorHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_location_name);
            recyclerView = (XRecyclerView) itemView.findViewById(R.id.speaker_recyclerview);
            dividerView = itemView.findViewById(R.id.deviderView);

            setupRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        HashMap<String, String> map=new HashMap<>();
                        if(location!=null&&location.prog!=null){
                            map.put("c_id", location.prog.prog_id);
                            map.put("c_n", location.prog.prog_name);
                            map.put("loc", String.valueOf(location.location_id));
                        }
                        SunflowerHelper.onEvent(context, "0300013_02", map);
                    }
                }
            });
        }

    }

    /**
     * Shared by the works, video and speaker rows: a horizontal list with load-more turned off.
     */
    private void setupRecyclerView(XRecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * In every callback, position is the outer row's adapter position and index is the item's
     * place in that row's inner list.
     */
    public interface RecommendTabListener {

        void onBannerClick(Banner banner, Location location, int position);

        void onSpeakerClick(Speaker speaker, Location location, int position, int index);

        void onVideoTemplateClick(VideoTemplate videoTemplate, Location location, int position, int index);

        void onWorksMoreClick(Works works, Location location, int position, int index);

        void onWorksClick(Works works, Location location, int position, int index);

        /**
         * Called from the category row, which always passes null for works.
         */
        void onWorksCategoryClick(Works works, Category category, Location location, int position, int index);
    }
}
