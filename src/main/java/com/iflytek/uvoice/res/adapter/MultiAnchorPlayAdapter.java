/*
 * Shows the text portions of a multi-speaker work, with rows alternating between a left and a
 * right layout and each row showing the speaker's avatar, name and the portion text. findSpeaker
 * matches each portion to a speaker by speaker_no. setSelectedPosition highlights one portion's
 * text in a different color, and setData replaces both lists together and rebinds every row.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.SpeakerSimple;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.List;

public class MultiAnchorPlayAdapter extends RecyclerView.Adapter {

	private Context context;

	private List<WorksTextPortion> portions;
	private List<SpeakerSimple> speakers;

	/**
	 * -1 highlights no row.
	 */
	private int selectedPosition = -1;

	private LayoutInflater inflater;

	public MultiAnchorPlayAdapter(Context context, List<WorksTextPortion> portions, List<SpeakerSimple> speakers) {
		this.context = context;
		this.portions = portions;
		this.speakers = speakers;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Scans the list in order and returns the first speaker with the portion's speaker_no. A null
	 * list, null portion, blank speaker_no or no match all give null, in which case bindItem
	 * leaves the avatar and name as they were.
	 */
	private SpeakerSimple findSpeaker(WorksTextPortion portion) {
		if (this.speakers == null || portion == null || !StringUtils.isNotBlank(portion.speaker_no)) {
			return null;
		}

		SpeakerSimple speaker = null;
		for (SpeakerSimple one : this.speakers) {
			if (portion.speaker_no.equals(one.speaker_no)) {
				speaker = one;
				break;
			}
		}

		return speaker;
	}

	/**
	 * viewType 1 inflates the left layout, 2 the right, and anything else falls back to the left.
	 * Passing parent with false applies the parent's layout params without attaching the view.
	 */
	public AnchorHolder createHolder(ViewGroup parent, int viewType) {
		View view;

		switch (viewType) {
			case 1:
				view = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
				break;
			case 2:
				view = inflater.inflate(R.layout.works_play_rightanchor, parent, false);
				break;
			default:
				view = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
				break;
		}

		return new AnchorHolder(view);
	}

	public void setSelectedPosition(int position) {
		// Skips the full rebind when the same position is selected again.
		if (position != this.selectedPosition) {
			this.selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public void bindItem(AnchorHolder holder, int position) {
		WorksTextPortion portion = this.portions.get(position);
		if (portion != null) {
			if (StringUtils.isNotBlank(portion.text_content)) {
				// Before display, the text is filtered against a pattern that matches bracketed
				// tags such as [p500], [dd3] or [sd12].
				holder.contentText.setText(LrcTextHelper.removeMatches(portion.text_content, "\\[(((d|s)d)|p)([0-9]+)\\]"));
			}

			SpeakerSimple speaker = findSpeaker(portion);
			if (speaker != null) {
				if (StringUtils.isNotBlank(speaker.img_url)) {
					ImageLoader.loadUrl(holder.avatar, speaker.img_url);
				} else {
					holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
				}

				holder.nameText.setText(speaker.speaker_name);
			}
		}

		// Runs even when the portion is null, so every bound row's text color tracks the current
		// selection.
		if (this.selectedPosition == position) {
			holder.contentText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.pay_tips_color));
		} else {
			holder.contentText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_title_color));
		}
	}

	public void setData(List<WorksTextPortion> portions, List<SpeakerSimple> speakers) {
		this.portions = portions;
		this.speakers = speakers;
		this.notifyDataSetChanged();
	}

    @Override
    public int getItemCount() {
        return this.portions != null ? this.portions.size() : 0;
    }

	@Override
	public int getItemViewType(int position) {
		// Even positions give 1 (left) and odd positions give 2 (right); for example row 3 gives 3
		// % 2 = 1, so type 2 and the right layout.
		return position % 2 == 0 ? 1 : 2;
	}

	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((AnchorHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The int received here is the view type from getItemViewType, not an adapter position.
        return createHolder(viewGroup, position);
    }

	public class AnchorHolder extends RecyclerView.ViewHolder {

		public SimpleDraweeView avatar;
		public TextView nameText;
		public TextView contentText;

		public AnchorHolder(View itemView) {
			super(itemView);

			avatar = (SimpleDraweeView) itemView.findViewById(R.id.anchor_header);
			nameText = (TextView) itemView.findViewById(R.id.anchor_name);
			contentText = (TextView) itemView.findViewById(R.id.text);
		}
	}
}
