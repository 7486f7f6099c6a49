/*
 * Backs a list of payment platforms in which one row may be marked selected. Rows of type "1" show
 * either a recharge button and tips, when showRechargeButton is set, or a selectable row with the
 * user's balance; other rows show a selection mark and an optional discount text. A disabled flag
 * forces the selection to row 0 and greys out rows that are not type "1", swapping in grey icons
 * for types "2" and "3". The flag setters store values without refreshing, so they apply on the
 * next redraw.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.b.UserManager;

import java.util.ArrayList;

public class PayPlatformAdapter extends BaseAdapter
{
    /**
     * -1 means no row is marked selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private ArrayList<PayPlatform> platforms;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives taps on a type "1" row's recharge button.
     */
    private OnRechargeClickListener listener;
    private boolean disabled;
    private boolean showRechargeButton;
    
    public PayPlatformAdapter(Context context,
            ArrayList<PayPlatform> platforms, OnRechargeClickListener listener)
    {
        super();
        this.context = context;
        this.platforms = platforms;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    
    public void setSelectedIndex(int index)
    {
        if(disabled)
        {
            // While disabled every request selects row 0; for example setSelectedIndex(2) stores
            // 0.
            index = 0;
        }
        
        // The list redraws only when the stored index changes.
        if (this.selectedIndex != index)
        {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }
    
    public void setShowRechargeButton(boolean showRechargeButton)
    {
        this.showRechargeButton = showRechargeButton;
    }
    
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }
    
    @Override
    public int getCount()
    {
        // A null list yields zero rows.
        return platforms != null ? platforms.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns null, and id 0, for every position; getView reads platforms directly.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Row views are inflated once and their child views cached in the tag holder for reuse.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.payorder_platform_item,
                    null);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.selectedImage = (ImageView)convertView.findViewById(R.id.selectedimg);
            holder.rechargeButton = convertView.findViewById(R.id.rechargebtn);
            holder.preferentialLayout = convertView.findViewById(R.id.preferential_layout);
            holder.preferentialText = (TextView)convertView.findViewById(R.id.preferential);
            holder.rechargeTips = (TextView)convertView.findViewById(R.id.rechargetips);
            holder.shengbiBalance = (TextView)convertView.findViewById(R.id.shengbibalance);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // A null platform returns the recycled row unchanged, still showing whatever the previous
        // item set.
        PayPlatform platform = platforms.get(position);
        if (platform != null)
        {
            holder.icon.setImageResource(platform.iconRes);
            holder.name.setText(platform.name);
            if ("1".equals(platform.type))
            {
                if(showRechargeButton)
                {
                    // Recharge mode hides the selection mark and discount, and shows the button
                    // and tips instead.
                    holder.rechargeButton.setVisibility(View.VISIBLE);
                    holder.rechargeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null)
                            {
                                listener.onRechargeClick();
                            }
                        }
                    });
                    holder.rechargeTips.setVisibility(View.VISIBLE);
                    holder.selectedImage.setVisibility(View.GONE);
                    holder.preferentialLayout.setVisibility(View.GONE);
                }
                else
                {
	                UserManager user = UserManager.getInstance();
	                // The balance appears only for a logged-in user with loaded info whose coins
	                // value is not -1.
	                if(user.isLoggedIn() && user.userInfo != null && user.userInfo.coins != -1)
	                {
						String str = String.format("余额 %s声币", user.getCoinsYuan());
						SpannableString sp = new SpannableString(str);
	                	// The span starts at index 3, after the three characters "余额 ", so for "余额
	                	// 12.5声币" only "12.5声币" takes pay_tips_color.
	                	sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pay_tips_color)), 3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.shengbiBalance.setText(sp);
						holder.shengbiBalance.setVisibility(View.VISIBLE);
					}
	                
                    holder.rechargeButton.setVisibility(View.GONE);
                    // The listener is cleared because rows are recycled; a row reused from
                    // recharge mode would otherwise keep firing recharge.
                    holder.rechargeButton.setOnClickListener(null);
                    holder.rechargeTips.setVisibility(View.GONE);
                    holder.selectedImage.setVisibility(View.VISIBLE);
                    // The selection image compares the stored selectedIndex with this row's
                    // position.
                    if(selectedIndex == position)
                    {
                    	 holder.selectedImage.setImageResource(R.drawable.pay_platform_sel);
                    }
                    else
                    {
                    	holder.selectedImage.setImageResource(R.drawable.pay_platform_unsel);
                    }
                    // The discount row appears only with a non-blank desc_info; otherwise it is
                    // hidden, so recycled rows do not show old text.
                    if(platform.discount != null && StringUtils.isNotBlank(platform.discount.desc_info))
                    {
                    	 holder.preferentialLayout.setVisibility(View.VISIBLE);
                    	 holder.preferentialText.setText(platform.discount.desc_info);
                    }
                    else
                    {
                    	holder.preferentialLayout.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                holder.rechargeButton.setVisibility(View.GONE);
                holder.rechargeButton.setOnClickListener(null);
                holder.rechargeTips.setVisibility(View.GONE);
                holder.selectedImage.setVisibility(View.VISIBLE);
                if(selectedIndex == position)
                {
                	 holder.selectedImage.setImageResource(R.drawable.pay_platform_sel);
                }
                else
                {
                	holder.selectedImage.setImageResource(R.drawable.pay_platform_unsel);
                }
                if(platform.discount != null && StringUtils.isNotBlank(platform.discount.desc_info))
                {
                	holder.preferentialLayout.setVisibility(View.VISIBLE);
                	holder.preferentialText.setText(platform.discount.desc_info);
                }
                else
                {
                	holder.preferentialLayout.setVisibility(View.GONE);
                }
            }
            // Runs after the branches above, so it overrides their icon, text colour and
            // selection-mark visibility.
            if(disabled && !"1".equals(platform.type))
            {
                if ("2".equals(platform.type))
                {
                    // Types "2" and "3" get grey icons; other types keep their icon but still get
                    // the grey name.
                    holder.icon.setImageResource(R.drawable.pay_order_alipay_unsel);
                }
                else if ("3".equals(platform.type))
                {
                	holder.icon.setImageResource(R.drawable.pay_order_wexin_unsel);
                }
            	holder.name.setTextColor(context.getResources().getColor(R.color.sgray));
            	holder.selectedImage.setVisibility(View.GONE);
            }
            else
            {
            	// Enabled rows, and every type "1" row, get their own icon, dark text and a
            	// visible selection mark again.
            	holder.icon.setImageResource(platform.iconRes);
            	holder.name.setTextColor(context.getResources().getColor(R.color.dark_gray));
            	holder.selectedImage.setVisibility(View.VISIBLE);
            }
        }
        
        return convertView;
    }
    
    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder
    {
        public ImageView icon;
        public TextView name;
        public ImageView selectedImage;
        public View rechargeButton;
        public View preferentialLayout;
        public TextView preferentialText;
        public TextView rechargeTips;
        public TextView shengbiBalance;
    }
    
    public interface OnRechargeClickListener
    {
        public void onRechargeClick();
    }
}
