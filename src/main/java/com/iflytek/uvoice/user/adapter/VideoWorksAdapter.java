/*
 * Binds the user's video works to RecyclerView rows and forwards row actions to an
 * OperateListener. A full bind sets the name, creation date, thumbnail, synthesis status and
 * review status. Share and export are enabled only once synthesis succeeded. A shared editMode
 * flag switches every row between a delete-selection state, where a tap toggles the item, and a
 * normal state with item, share and output clicks. setEditMode and setWorks both trigger a full
 * rebind. A bind that carries payloads refreshes only the edit-mode parts of a row, for cheap
 * selection updates.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DateUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.LoadingView;
import com.iflytek.domain.bean.VideoWorks;

import java.util.ArrayList;
import java.util.List;

/**
 * Untyped RecyclerView adapter. The overrides cast each holder to VideoWorksViewHolder, so only
 * holders made by inflateViewHolder may reach them.
 */
public class VideoWorksAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<VideoWorks> works;
    /**
     * Read on every bind. It changes only through setEditMode, which rebinds all rows.
     */
    private boolean editMode;//编辑模式

    /**
     * Receives the row actions. It is checked for null at click time, so a null listener makes
     * taps do nothing.
     */
    private OperateListener listener;

    public VideoWorksAdapter(Context context, List<VideoWorks> content, OperateListener operateListener) {
        super();
        this.context = context;
        this.works = content;
        this.listener = operateListener;
    }

    /**
     * Inflates without a parent. The parent and viewType arguments are not used, so every row uses
     * the same layout.
     */
    public VideoWorksViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = View.inflate(context, R.layout.item_videoworks_layout,null);
        VideoWorksViewHolder viewHolder = new VideoWorksViewHolder(itemView);
        return viewHolder;
    }

    public List<VideoWorks> getWorks() {return works;}

    /**
     * A null holder or a null work leaves the row as it was. Each branch below resets what the
     * other branch sets, so recycled rows do not keep stale state.
     */
    public void bindViewHolder(final VideoWorksViewHolder holder, final int position) {

        if (holder == null) {
            return;
        }

        final VideoWorks work = works.get(position);

        if (work == null) {
            return;
        }

        // 显示名字
        holder.nameText.setText(work.name);

        // 显示日期
        holder.dateText.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", work.created_at));

        // 显示封面图片
        ImageLoader.loadUrl(holder.thumbView,work.thumb_url);

        // 合成状态
        if (work.isSynthSuccess()) {
            // Only a successfully synthesized work can be shared or exported. Otherwise both
            // buttons are disabled and drawn at 40% opacity.
            holder.shareLayout.setEnabled(true);
            holder.outputLayout.setEnabled(true);
            holder.shareLayout.setAlpha(1.0f);
            holder.outputLayout.setAlpha(1.0f);
            holder.loadingLayout.setVisibility(View.GONE);
        } else {
            holder.shareLayout.setEnabled(false);
            holder.outputLayout.setEnabled(false);
            holder.shareLayout.setAlpha(0.4f);
            holder.outputLayout.setAlpha(0.4f);

            // Error, not-started and in-progress states are tested in that order. Failure hides
            // the spinner and keeps only the text, and the other two show the spinner.
            if (work.isSynthError()) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.statusText.setText("合成失败");
            } else if (work.isSynthNoStart()) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.statusText.setText("未开始合成");
            } else if (work.isSynthing()) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getResources().getString(R.string.video_work_syning));
            }
        }

        // 审核状态
        if (work.sensitive_checked == 0) {
            // sensitive_checked 0, 1 and 2 map to pending (grey), passed (green) and rejected
            // (red). Any other value leaves the previous text and color in place.
            holder.reviewText.setText("内容待审核");
            holder.reviewText.setTextColor(Color.parseColor("#B8B8B8"));
        } else if (work.sensitive_checked == 1) {
            holder.reviewText.setText("审核已通过");
            holder.reviewText.setTextColor(Color.parseColor("#129C36"));
        } else if (work.sensitive_checked == 2) {
            holder.reviewText.setText("审核未通过");
            holder.reviewText.setTextColor(Color.parseColor("#FF5F44"));
        }

        if (editMode) {
            // 编辑模式

            holder.deleteIcon.setVisibility(View.VISIBLE);
            // In edit mode the operate buttons are hidden, and the delete icon shows whether the
            // work is marked through mSelectDelete.
            holder.operateLayout.setVisibility(View.GONE);
            if (work.mSelectDelete) {
                holder.deleteIcon.setImageResource(R.drawable.store_delete_sel);
            } else {
                holder.deleteIcon.setImageResource(R.drawable.store_delete_nor);
            }

            // The position is captured at bind time and passed back with the work, so the listener
            // can update mSelectDelete and rebind that row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemToggle(work, position);
                    }
                }
            });

        } else {
            // 非编辑模式
            holder.deleteIcon.setVisibility(View.GONE);
            holder.operateLayout.setVisibility(View.VISIBLE);

            // Fresh listeners are set on each bind, so every button always refers to the work
            // currently bound to the row.
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick(work);
                    }
                }
            });

            holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOutputClick(work);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(work);
                    }
                }
            });
        }

    }

    /**
     * An empty payload list means a full bind. A non-empty list in edit mode refreshes only the
     * delete icon, the operate layout and the toggle click. Outside edit mode a payload bind
     * changes nothing.
     */
    public void bindViewHolderWithPayloads(final VideoWorksViewHolder holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else if (editMode) {
            // The work is looked up again at the same position and passed to onItemToggle with
            // that position, as in a full bind.
            final VideoWorks work = works.get(position);
            if (work != null) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.operateLayout.setVisibility(View.GONE);
                if (work.mSelectDelete) {
                    holder.deleteIcon.setImageResource(R.drawable.store_delete_sel);
                } else {
                    holder.deleteIcon.setImageResource(R.drawable.store_delete_nor);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemToggle(work, position);
                        }
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.operateLayout.setVisibility(View.VISIBLE);

                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onShareClick(work);
                        }
                    }
                });

                holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOutputClick(work);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(work);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the list reference without copying it and rebinds every row.
     */
    public void setWorks(ArrayList<VideoWorks> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    /**
     * Notifies only on a real change, so all rows switch between the edit and normal layouts in
     * one pass.
     */
    public void setEditMode(boolean editMode) {
        if (editMode != this.editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (works != null && !works.isEmpty()) {
            return works.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind path, delegated to bindViewHolder.
        bindViewHolder((VideoWorksViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Called by RecyclerView for partial updates. It delegates to the payload-aware bind.
        bindViewHolderWithPayloads((VideoWorksViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }


    /**
     * Holds the row's child views, looked up once when the holder is created.
     */
    public class VideoWorksViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView thumbView;
        private final View loadingLayout;
        private final TextView statusText;
        private final LoadingView loadingView;
        private final TextView nameText;
        private final TextView dateText;
        private final ImageView deleteIcon;
        private final View outputLayout;
        private final View shareLayout;
        private final RelativeLayout operateLayout;
        private final TextView reviewText;

        public VideoWorksViewHolder(View itemView) {
            super(itemView);
            thumbView = (SimpleDraweeView)itemView.findViewById(R.id.sdv_img);
            loadingLayout = itemView.findViewById(R.id.rl_loading);
            statusText = (TextView)itemView.findViewById(R.id.tv_statu);
            loadingView = (LoadingView)itemView.findViewById(R.id.loadingview);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            dateText = (TextView)itemView.findViewById(R.id.tv_date);
            deleteIcon = (ImageView)itemView.findViewById(R.id.iv_delete);
            outputLayout = itemView.findViewById(R.id.rl_output);
            shareLayout = itemView.findViewById(R.id.rl_share);
            operateLayout = (RelativeLayout)itemView.findViewById(R.id.operate_layout);
            reviewText = (TextView)itemView.findViewById(R.id.review_text);
        }
    }

    /**
     * Callbacks from row clicks. onItemToggle fires only in edit mode, and the other three fire
     * only outside it.
     */
    public interface OperateListener {

        void onItemClick(VideoWorks work);

        /**
         * Position is the adapter position captured when the row was last bound.
         */
        void onItemToggle(VideoWorks work, int position);

        void onShareClick(VideoWorks work);

        void onOutputClick(VideoWorks work);
    }
}
