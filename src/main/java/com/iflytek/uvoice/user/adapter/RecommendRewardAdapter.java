/*
 * Shows referral reward entries in a RecyclerView, one row per RechargeRecommend. The RecyclerView
 * callbacks forward to createHolder and bindHolder, and RewardHolder caches each row's three text
 * views. A row shows the reward amount converted through PayOrder.getYuan, the referred user's
 * phone with its middle masked, and the referral date. The list is held by reference and replaced
 * through setRewards, which refreshes every row.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.List;

public class RecommendRewardAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
    private List<RechargeRecommend> rewards;

    public RecommendRewardAdapter(List<RechargeRecommend> rewards) {
        this.rewards = rewards;
    }

    /**
     * Keeps the first three and last four characters with four asterisks between, so 12345678901
     * becomes 123****8901; longer strings still get exactly four asterisks. Blank values or ones
     * under 11 characters are returned as given.
     */
    private String maskPhone(String phone) {
        if (StringUtils.isNotBlank(phone) && phone.length() >= 11)
            return String.format("%1$s****%2$s", phone.substring(0, 3),
                    phone.substring(phone.length() - 4));
        return phone;
    }

    public RewardHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recommendreward_item_layout, parent, false);
        return new RewardHolder(view);
    }

    public void bindHolder(final RewardHolder holder, int position) {
        // The item is fetched before the null check, so position must be a valid index; a null
        // holder or entry returns before any view is set.
        final RechargeRecommend reward = rewards.get(position);
        if (null == holder || null == reward)
            return;
        // The award amount passes through PayOrder.getYuan before display, prefixed with a plus
        // sign.
        holder.coinsText.setText(String.format("+%s声币", PayOrder.getYuan(reward.recommending_user_award_amount)));
        holder.callerText.setText(maskPhone(reward.recommended_user_phone));
        holder.timeText.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd", reward.recommended_time));
    }

    public class RewardHolder extends RecyclerView.ViewHolder {
        public TextView coinsText;
        public TextView callerText;
        public TextView timeText;

        public RewardHolder(View view) {
            super(view);
            coinsText = view.findViewById(R.id.shengbi);
            callerText = view.findViewById(R.id.caller);
            timeText = view.findViewById(R.id.time);
        }
    }

    /**
     * Swaps the list reference and redraws all rows; null shows an empty list.
     */
    public void setRewards(List<RechargeRecommend> rewards) {
        this.rewards = rewards;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null != rewards ? rewards.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        // The cast holds because onCreateViewHolder only produces RewardHolder instances.
        bindHolder((RewardHolder) view, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
