/*
 * Feeds a RecyclerView with the user's saved works, one row per UserWorks entry, and turns taps on
 * a row into calls on a WorkActionListener. onCreateViewHolder inflates a row and caches its child
 * views in a WorksHolder, and onBindViewHolder fills that holder from the work at the given
 * position. An edit-mode flag, toggled through setEditMode, is shared by every row. In edit mode
 * rows show a delete toggle and report selection; otherwise they show synthesis progress or the
 * export, share and ringtone actions. setWorks swaps the whole list and redraws all rows.
 */
package com.iflytek.uvoice.user.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;

import java.util.ArrayList;

public class MyWorksAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, which may be null; getItemCount then reports 0. The adapter keeps the caller's
     * reference, so edits made through getWorks appear only after a notify call.
     */
    private ArrayList<UserWorks> works;
    private int worksType;
    private final RoundBackgroundHelper labelHelper;
    /**
     * False until setEditMode(true). It is read on every bind, so a change needs a full refresh,
     * which setEditMode triggers.
     */
    private boolean editMode;
    /**
     * May be null; every click handler checks it before calling, so taps are then ignored.
     */
    private WorkActionListener listener;

    public MyWorksAdapter(RoundBackgroundHelper labelHelper, ArrayList<UserWorks> works, int worksType, WorkActionListener listener) {
        this.labelHelper = labelHelper;
        this.worksType = worksType;
        this.works = works;
        this.listener = listener;
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
     * attaches the row itself; viewType is not used because all rows share one layout.
     */
    public WorksHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myworks_item_layout, parent, false);
        return new WorksHolder(view);
    }

    public ArrayList<UserWorks> getWorks() {
        return works;
    }

    /**
     * Rewrites every part of the row from the work at position, because holders are reused for
     * other works. Click handlers capture the work and the position as they were at bind time.
     */
    public void bindHolder(WorksHolder holder, final int position) {
        final UserWorks work = works.get(position);

        holder.nameText.setText(work.works_name);

        ImageLoader.loadUrl(holder.anchorAvatar, work.speaker_url);
        holder.anchorSize.setText(work.getAnchorName());
        // The label is shown or hidden on every bind so a recycled row never keeps a label from an
        // earlier work.
        if (VipHelper.isWorksVip(work)) {
            holder.anchorLabel.setVisibility(View.VISIBLE);
            labelHelper.setBackgroundAndText(holder.anchorLabel, "VIP免费", -10892989);
        } else {
            holder.anchorLabel.setVisibility(View.GONE);
        }

        // HH gives a 24-hour clock, so an afternoon time shows as 15:30 rather than 3:30.
        holder.createTime.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", work.create_at));

        // The scene icon is used only when both the scene URL and the scene name are non-null and
        // not blank; otherwise the bundled default image is shown.
        if (null != work.scene_url && StringUtils.isNotBlank(work.scene_url)
                && null != work.scene_name && StringUtils.isNotBlank(work.scene_name)) {
            holder.nameIcon.setImageURI(work.scene_url);
        } else
            holder.nameIcon.setImageResource(R.drawable.virtual_normal);

        // Values other than 0, 1 and 2 leave the review text and colour as the row last showed
        // them.
        if (work.sensitive_checked == 0) {//等待审核
            holder.reviewText.setText("内容待审核");
            holder.reviewText.setTextColor(Color.parseColor("#B8B8B8"));
        } else if (work.sensitive_checked == 1) {//审核通过
            holder.reviewText.setText("审核已通过");
            holder.reviewText.setTextColor(Color.parseColor("#129C36"));
        } else if (work.sensitive_checked == 2) {//审核没通过
            holder.reviewText.setText("审核未通过");
            holder.reviewText.setTextColor(Color.parseColor("#FF5F44"));
        }

        // Picks one of three synthesis states. A failure shows a text badge. A success shows the
        // export area, plus the ringtone area only when is_ring is 1. Anything else shows
        // progress; for example, percent 45 gives "已合成45%，待导出". setBackgroundResource(0) removes
        // the button background so the badge reads as plain text.
        if (work.synthError()) {//合成失败
            holder.outputButton.setVisibility(View.VISIBLE);
            holder.outputButton.setBackgroundResource(0);
            holder.outputButton.setText("合成失败");
            holder.outputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            holder.outputLayout.setVisibility(View.GONE);
            holder.ringToneLayout.setVisibility(View.GONE);
        } else {
            if (work.synthSuccess()) {
                holder.outputButton.setVisibility(View.GONE);
                holder.outputLayout.setVisibility(View.VISIBLE);
                holder.ringToneLayout.setVisibility(work.is_ring == 1 ? View.VISIBLE : View.GONE);
            } else {
                holder.outputButton.setVisibility(View.VISIBLE);
                holder.outputButton.setBackgroundResource(0);
                holder.outputButton.setText("已合成" + work.percent + "%，待导出");
                holder.outputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                holder.outputLayout.setVisibility(View.GONE);
                holder.ringToneLayout.setVisibility(View.GONE);
            }
        }

        // Edit mode overrides the synthesis state: the badge, the export area and the ringtone
        // area are hidden, and only the delete toggle remains.
        if (editMode) {
            holder.outputButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.outputLayout.setVisibility(View.GONE);
            holder.ringToneLayout.setVisibility(View.GONE);

            // Both the toggle and the whole row report onSelect. The icon below reflects
            // mSelectDelete only as of this bind, so it changes on screen only when the row is
            // bound again.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onSelect(work, position);
                }
            });

            if (work.mSelectDelete)
                holder.deleteButton.setImageResource(R.drawable.store_delete_sel);
            else
                holder.deleteButton.setImageResource(R.drawable.store_delete_nor);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onSelect(work, position);
                }
            });
        } else {
            // Outside edit mode the synthesis state is applied again, and a row tap reports
            // onItemClick instead of onSelect.
            holder.deleteButton.setVisibility(View.GONE);

            if (work.synthError()) {//合成失败
                holder.outputButton.setVisibility(View.VISIBLE);
                holder.outputButton.setBackgroundResource(0);
                holder.outputButton.setText("合成失败");
                holder.outputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                holder.outputLayout.setVisibility(View.GONE);
                holder.ringToneLayout.setVisibility(View.GONE);
            } else {
                if (work.synthSuccess()) {
                    holder.outputButton.setVisibility(View.GONE);
                    holder.outputLayout.setVisibility(View.VISIBLE);
                    holder.ringToneLayout.setVisibility(work.is_ring == 1 ? View.VISIBLE : View.GONE);
                } else {
                    holder.outputButton.setVisibility(View.VISIBLE);
                    holder.outputButton.setBackgroundResource(0);
                    holder.outputButton.setText("已合成" + work.percent + "%，待导出");
                    holder.outputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    holder.outputLayout.setVisibility(View.GONE);
                    holder.ringToneLayout.setVisibility(View.GONE);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(work, position);
                }
            });

            // Export, share and ringtone handlers are attached only for a successful synthesis,
            // the only state in which their layouts were made visible above.
            if (work.synthSuccess()) {
                holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onOutput(work, position);
                    }
                });
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onShare(work);
                    }
                });
                holder.ringToneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onRingTone(work, position);
                    }
                });
            }
        }
    }

    /**
     * Looks up the row's child views once per holder, so binding avoids repeated findViewById
     * searches; the ids come from myworks_item_layout.
     */
    public class WorksHolder extends RecyclerView.ViewHolder {
        public final TextView outputButton;
        public final ImageView deleteButton;
        public final TextView nameText;
        public final TextView anchorLabel;
        public final TextView anchorSize;
        public final TextView sceneName;
        public final TextView createTime;
        public final View outputLayout;
        public final View shareLayout;
        public final View downloadLayout;
        public final View exportView;
        public final View downloadView;
        public final View shareView;
        public final View ringToneLayout;
        public final SimpleDraweeView anchorAvatar;
        public final SimpleDraweeView sceneIcon;
        public final LinearLayout sceneLayout;
        public final SimpleDraweeView nameIcon;
        public final TextView reviewText;

        public WorksHolder(View view) {
            super(view);
            outputButton = view.findViewById(R.id.outputbtn);
            deleteButton = view.findViewById(R.id.delete);
            nameText = view.findViewById(R.id.name);
            anchorLabel = view.findViewById(R.id.anchor_label);
            anchorSize = view.findViewById(R.id.anchor_size);
            sceneName = view.findViewById(R.id.scene_name);
            createTime = view.findViewById(R.id.createtime);
            outputLayout = view.findViewById(R.id.rl_output);
            shareLayout = view.findViewById(R.id.rl_share);
            downloadLayout = view.findViewById(R.id.rl_download);
            exportView = view.findViewById(R.id.work_export);
            downloadView = view.findViewById(R.id.work_download);
            shareView = view.findViewById(R.id.work_share);
            ringToneLayout = view.findViewById(R.id.rl_ring_tone);
            anchorAvatar = view.findViewById(R.id.work_anchor_avatar);
            sceneIcon = view.findViewById(R.id.scene_icon);
            sceneLayout = (LinearLayout) view.findViewById(R.id.scene_layout);
            nameIcon = view.findViewById(R.id.name_icon);
            reviewText = view.findViewById(R.id.review_text);
        }
    }

    /**
     * Replaces the list reference, which may be null, and redraws every row with no per-item
     * change animation.
     */
    public void setWorks(ArrayList<UserWorks> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    /**
     * Redraws only when the mode actually changes; passing the current value does nothing.
     */
    public void setEditMode(boolean edit) {
        if (edit != this.editMode) {
            this.editMode = edit;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the same reference as getWorks, the adapter's own list.
     */
    public ArrayList<UserWorks> getWorkItems() {
        return works;
    }

    @Override
    public int getItemCount() {
        return null != works ? works.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        // The cast holds because onCreateViewHolder only ever returns a WorksHolder.
        bindHolder((WorksHolder) view, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Callbacks for row taps. In edit mode, onSelect comes from the delete toggle or the row.
     * Otherwise the row sends onItemClick, and the action areas of a successfully synthesised work
     * send onOutput, onShare and onRingTone. onShare is the only callback without a position.
     */
    public interface WorkActionListener {
        void onShare(UserWorks work);

        void onSelect(UserWorks work, int position);

        void onOutput(UserWorks work, int position);

        void onItemClick(UserWorks work, int position);

        void onRingTone(UserWorks work, int position);
    }
}
