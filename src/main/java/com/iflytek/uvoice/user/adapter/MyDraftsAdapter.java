/*
 * Shows a list of saved user drafts as RecyclerView rows, each with a title, speaker, scene,
 * update time and an optional delete marker. onCreateViewHolder inflates a row and wraps it in a
 * DraftsHolder, and onBindViewHolder fills it from the draft at that position. The editMode flag
 * decides how taps are routed to the OnDraftActionListener: in edit mode they report onDraftClick,
 * otherwise onDraftOpen. setDrafts and setEditMode change the shared state and redraw every row.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.UserDrafts;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyDraftsAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Held by reference: the caller's list is the same object that getDrafts returns, so outside
	 * changes show at the next bind.
	 */
	private ArrayList<UserDrafts> drafts;
	private OnDraftActionListener listener;
	private boolean editMode;

	public MyDraftsAdapter(Context context, ArrayList<UserDrafts> drafts, OnDraftActionListener listener) {
		this.context = context;
		this.drafts = drafts;
		this.listener = listener;
	}

	/**
	 * Builds a short fallback title from the draft text when the draft has no name.
	 */
	private String formatTitle(String text) {
		String tmp = text.trim();
		// Passes the text and a pattern for bracketed second markers such as "[1.5秒]" to
		// LrcTextHelper.removeMatches.
		tmp = LrcTextHelper.removeMatches(tmp, "\\[(\\d+\\.*\\d*)秒\\]");
		Pattern p = Pattern.compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]");
		Matcher matcher = p.matcher(tmp);
		// Deletes every character the pattern matches.
		tmp = matcher.replaceAll("");

		// Caps the title at ten characters, so a 14-character result keeps only its first 10.
		if (tmp.length() > 10) {
			tmp = tmp.substring(0, 10);
		}

		return tmp;
	}

	/**
	 * Receives row taps: onDraftClick in edit mode and onDraftOpen otherwise, each with the draft
	 * and its bound position.
	 */
	public static interface OnDraftActionListener {

		public void onDraftClick(UserDrafts draft, int position);

		public void onDraftOpen(UserDrafts draft, int position);
	}

	public class DraftsHolder extends RecyclerView.ViewHolder {
		public final ImageView deleteView;

		public final TextView nameView;

		public final TextView anchorNameView;

		public final TextView sceneNameView;

		public final TextView createTimeView;

		public final TextView testView;

		public final SimpleDraweeView workAnchorAvatarView;

		public final SimpleDraweeView sceneIconView;

		public final LinearLayout sceneLayout;

		public DraftsHolder(View itemView) {
			super(itemView);
			deleteView = itemView.findViewById(R.id.delete);
			nameView = itemView.findViewById(R.id.name);
			anchorNameView = itemView.findViewById(R.id.anchor_name);
			sceneNameView = itemView.findViewById(R.id.scene_name);
			createTimeView = itemView.findViewById(R.id.createtime);
			testView = itemView.findViewById(R.id.testTv);
			workAnchorAvatarView = itemView.findViewById(R.id.work_anchor_avatar);
			sceneIconView = itemView.findViewById(R.id.scene_icon);
			sceneLayout = itemView.findViewById(R.id.scene_layout);
		}
	}

	public DraftsHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mydrafts_item_layout, parent, false);
		return new DraftsHolder(view);
	}

	public ArrayList<UserDrafts> getDrafts() {
		return this.drafts;
	}

	public void bindHolder(final DraftsHolder holder, final int position) {
		final UserDrafts draft = this.drafts.get(position);
		// A named draft shows its name; an empty name falls back to formatTitle of the draft text.
		holder.nameView.setText(draft.work_name.isEmpty() ? formatTitle(draft.works_text) : draft.work_name);
		ImageLoader.loadUrl(holder.workAnchorAvatarView, draft.speaker_url);
		// An empty speaker name shows a fixed placeholder instead.
		holder.anchorNameView.setText(draft.speaker_name.isEmpty() ? "未选择主播" : draft.speaker_name);
		holder.createTimeView.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", draft.update_at));
		// A null or blank scene name falls back to the normal_scene string resource.
		holder.sceneNameView.setText(draft.scene_name != null && StringUtils.isNotBlank(draft.scene_name) ?
				draft.scene_name : context.getString(R.string.normal_scene));
		// Rows are recycled, so the icon is set on both branches so that no earlier row's image
		// stays in place.
		if (draft.scene_url != null && StringUtils.isNotBlank(draft.scene_url)){
			holder.sceneIconView.setImageURI(draft.scene_url);
		}else {
			holder.sceneIconView.setImageResource(R.drawable.virtual_normal);
		}

		// In edit mode the delete icon and the whole row both report onDraftClick, and the icon
		// reflects mSelectDelete.
		if (editMode) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// position is the one captured at bind time.
						listener.onDraftClick(draft, position);
					}
				}
			});

			if (draft.mSelectDelete) {
				holder.deleteView.setImageResource(R.drawable.store_delete_sel);
			} else {
				holder.deleteView.setImageResource(R.drawable.store_delete_nor);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDraftClick(draft, position);
					}

				}
			});
		} else {
			// Outside edit mode the delete icon is hidden and a row tap opens the draft.
			holder.deleteView.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDraftOpen(draft, position);
					}
				}
			});
		}

	}

	/**
	 * Replaces the list reference and redraws every row.
	 */
	public void setDrafts(ArrayList<UserDrafts> drafts) {
		this.drafts = drafts;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		// Redraws only when the mode actually changes, so repeated calls with the same value cost
		// nothing.
		if (editMode != this.editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return this.drafts != null ? this.drafts.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder returns a DraftsHolder for every view type.
		bindHolder((DraftsHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
