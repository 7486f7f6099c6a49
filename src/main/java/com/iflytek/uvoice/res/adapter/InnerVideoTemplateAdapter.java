/*
 * Lists video templates in a RecyclerView, each cell showing a cover, name, price, struck-through
 * original price, use count, duration, category and as many colored labels as the item layout
 * holds. createHolder and bindItem fill each cell. bindLabels reuses the label layout's existing
 * TextViews rather than creating views, and a RoundBackgroundHelper built once in the constructor
 * supplies their backgrounds. Taps go to an OnVideoTemplateItemClickListener, which also receives
 * the first cell's view once it has been laid out.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class InnerVideoTemplateAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<VideoTemplate> templates;

    private RoundBackgroundHelper colorHelper;

    private OnVideoTemplateItemClickListener listener;

    /**
     * Turns true after the first cell's first layout; while it is false, binding position 0
     * attaches a one-shot layout listener.
     */
    private boolean layoutDone;

    public InnerVideoTemplateAdapter(Context context, List<VideoTemplate> templates) {
        this.context = context;
        this.templates = templates;

        this.colorHelper = new RoundBackgroundHelper(context);
    }

    public InnerVideoTemplateViewHolder createHolder(ViewGroup parent, int viewType) {
        return new InnerVideoTemplateViewHolder(View.inflate(context, R.layout.item_videotemplate_layout, null));
    }

    public List<VideoTemplate> getTemplates() {
        return templates;
    }

    /**
     * Every child of labelLayout must be a TextView, because each one is cast. All children are
     * hidden first, then the first min(labels, children) are shown and filled in order. With 3
     * children and 5 labels only labels 0 to 2 appear; with 2 labels the third child stays hidden.
     * Null or empty labels return before any child is touched.
     */
    private void bindLabels(ArrayList<Label> labels, LinearLayout labelLayout) {
        if (labels==null || labels.isEmpty()) return;

        List<TextView> views = new ArrayList<TextView>();
        for(int i=0; i<labelLayout.getChildCount(); i++) {
            TextView view = (TextView) labelLayout.getChildAt(i);
            view.setVisibility(View.GONE);
            views.add(view);
        }

        int size = labels.size();
        for(int i=0; i<size; i++) {
            if (i >= views.size()) break;

            Label label = labels.get(i);
            views.get(i).setVisibility(View.VISIBLE);
            views.get(i).setText(label.text);

            // On API 16 and above each label gets a drawable built from its rgb value; older
            // versions fall back to the helper's default color as a flat background.
            if (Build.VERSION.SDK_INT >= 16) {
                views.get(i).setBackground(colorHelper.createDrawable(label.rgb));
            } else {
                views.get(i).setBackgroundColor(Color.parseColor(colorHelper.getDefaultColor()));
            }
        }
    }

    public void bindItem(InnerVideoTemplateViewHolder holder, final int position) {
        if (holder != null) {
            final VideoTemplate template = this.templates.get(position);
            if (template != null) {
                ImageLoader.loadUrl(holder.cover, template.thumb_url);
                holder.nameText.setText(template.name);
                holder.usedTimesText.setText(String.format("%s次制作", template.formatUsedTimes()));
                holder.priceText.setText(template.price_desc);
                // Shows the pre-discount price only when a current price exists and differs from
                // it. A price of 9.9 against 19.9 shows 19.9; 9.9 against 9.9, or a blank price,
                // clears the field so a recycled cell shows no stale value.
                if (!StringUtils.isNotBlank(template.price_desc) || template.price_desc.equals(template.price_desc_prediscount)) {
                    holder.originalPriceText.setText("");
                } else {
                    holder.originalPriceText.setText(template.price_desc_prediscount);
                }
                holder.durationText.setText(template.getDurationStr());

                // A blank category clears the text so a recycled cell keeps no old bracketed name.
                if (StringUtils.isNotBlank(template.category_name)) {
                    holder.categoryText.setText("【" + template.category_name + "】");
                } else {
                    holder.categoryText.setText("");
                }

                // set item click listener
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InnerVideoTemplateAdapter.this.listener != null) {
                            InnerVideoTemplateAdapter.this.listener.onItemClick(template, position);
                        }
                    }
                });

                // set item layout listener
                if (position==0 && !layoutDone) {
                    holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            layoutDone = true;

                            if (Build.VERSION.SDK_INT >= 16) {
                                holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            if (InnerVideoTemplateAdapter.this.listener != null) {
                                InnerVideoTemplateAdapter.this.listener.onItemLayout(holder.itemView);
                            }
                        }
                    });
                }

                // Hides the whole label row when the template has no labels; bindLabels runs only
                // when labelSize() is positive.
                if (template.labelSize()> 0) {
                    holder.labelLayout.setVisibility(View.VISIBLE);
                    bindLabels(template.labels, holder.labelLayout);
                } else {
                    holder.labelLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnItemClickListener(OnVideoTemplateItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.templates != null ? this.templates.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((InnerVideoTemplateViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup, position);
    }

    /**
     * The strike-through flag for the original price is set once here, so bindItem only has to
     * change the text.
     */
    public class InnerVideoTemplateViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout coverLayout;
        private final RelativeLayout container;
        private SimpleDraweeView cover;
        private TextView nameText;
        private TextView priceText;
        private TextView originalPriceText;
        private TextView usedTimesText;
        private TextView durationText;
        private LinearLayout labelLayout;
        private TextView categoryText;

        public InnerVideoTemplateViewHolder(View itemView) {
            super(itemView);

            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.real_amount);
            originalPriceText = (TextView) itemView.findViewById(R.id.source_amount);
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            usedTimesText = (TextView) itemView.findViewById(R.id.tv_count);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            categoryText = (TextView) itemView.findViewById(R.id.category);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.sdv_img_layout);
        }
    }


    /**
     * onItemClick receives the tapped template and its position; onItemLayout receives the first
     * cell's view after its first layout.
     */
    public interface OnVideoTemplateItemClickListener {
        void onItemClick(VideoTemplate template, int position);
        void onItemLayout(View view);
    }
}
