/*
 * Binds one Speaker to a row of the members-only anchor list: the avatar is loaded from img_url,
 * the name is set directly, and the price line is built from the JSON array in price_desc. The
 * first and last array elements give the low and high prices, and the click listener reads the
 * speaker back from the view tag.
 */
package com.iflytek.uvoice.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

import java.util.Map;

/**
 * 会员限定主播列表项
 */
public class VipAnchorViewHolder extends CommonRecyclerViewHolder {
    // 头像
    private SimpleDraweeView headerImg;
    // 名字
    private TextView nameText;
    // 价格描述
    private TextView priceText;

    public VipAnchorViewHolder(ViewGroup parent, View.OnClickListener listener) {
        super(parent, R.layout.vip_available_item);
        // The same listener serves every row; it finds the speaker through the tag set in
        // bindSpeaker.
        itemView.setOnClickListener(listener);

        headerImg = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
        nameText = (TextView) itemView.findViewById(R.id.name);
        priceText = (TextView) itemView.findViewById(R.id.price);
    }

    /**
     * 绑定horizontlist会员主播列表
     *
     * @param speaker
     * @param position
     */
    protected void bindSpeaker(Speaker speaker, int position) {
        super.onBindItem(speaker, position);
        // Keyed by the item view's own id so that the shared click listener can read the bound
        // speaker back.
        itemView.setTag(itemView.getId(), speaker);

        if (speaker.img_url != null && !speaker.img_url.isEmpty()) {
            ImageLoader.loadUrl(headerImg, speaker.img_url);
        }
        nameText.setText(speaker.speaker_name);

        // An empty or unparsable array clears the price text, so a recycled row does not keep an
        // older price.
        if (JSON.parseArray(speaker.price_desc) != null && !JSON.parseArray(speaker.price_desc).isEmpty()) {
            Map<String, String> jsonMap = null;
            String priceDesc = "";

            JSONArray priceDescJsonArray = JSON.parseArray(speaker.price_desc);

            // Each element is a JSON object whose values are strings; if it has several entries,
            // the last one read wins.
            jsonMap = (Map) JSON.parse(priceDescJsonArray.get(0).toString());
            String priceStart = "";
            String priceEnd = "";
            for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                priceDesc = entry.getValue().toString();
                // Keeps the text before "声币", and each value is expected to contain it: "10声币/次"
                // gives "10". Without it, indexOf returns -1 and substring throws.
                priceStart = priceDesc.substring(0, priceDesc.indexOf("声币"));
            }

            // Reading the last element gives the upper bound; for a one-element array both bounds
            // come from the same object.
            jsonMap = (Map) JSON.parse(priceDescJsonArray.get(priceDescJsonArray.size() - 1).toString());
            for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                priceDesc = entry.getValue().toString();
                priceEnd = priceDesc.substring(0, priceDesc.indexOf("声币"));
            }

            // For [{"a":"10声币"},{"b":"50声币"}] the vip_desc format receives "10" and "50".
            priceText.setText(priceText.getResources().getString(R.string.vip_desc, priceStart, priceEnd));
        } else {
            priceText.setText("");
        }
    }

    @Override
    protected void onBindItem(Object item, int position) {
        bindSpeaker((Speaker) item, position);
    }
}
