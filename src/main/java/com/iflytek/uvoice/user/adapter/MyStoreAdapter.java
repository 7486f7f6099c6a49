/*
 * Supplies the rows of the user's favorites list to a RecyclerView, reusing the sample-list row
 * layout and its holder. onCreateViewHolder inflates that shared layout, and onBindViewHolder
 * fills each row from the favorite's works, greys out works that fail valid(), and sends taps to
 * an OnStoreActionListener. In normal mode taps open the item, play it or open its category. In
 * edit mode every tap target toggles the favorite's delete selection. The play button's look comes
 * from playingPosition and player, checked against PlayerService's current item and state, so
 * callers set both to move the playing highlight.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.res.adapter.SampleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏适配器
 *
 */
public class MyStoreAdapter extends RecyclerView.Adapter {
	/**
	 * -1 means no row is treated as playing, because adapter positions start at 0.
	 */
	private int playingPosition = -1;
	private Context context;
	private ArrayList<UserFavorites> favorites;
	private OnStoreActionListener listener;
	private LayoutInflater inflater;
	private boolean editMode;
	private RoundBackgroundHelper colorHelper;
	/**
	 * Compared by reference with the service's current item, so a row only shows progress when the
	 * service is playing this exact object.
	 */
	private MediaItem player;
	/**
	 * Shows loading while the service is OPENING or PREPARE, progress while PLAYING, and the start
	 * icon otherwise. For example, with playingPosition 3 and the service PLAYING this same
	 * player, row 3 shows progress and every other row shows the start icon.
	 */
	private void updatePlayButton(PlayButton button, int position) {
		if (button == null) {
			return;
		}

		// Set on every bind because holders are recycled between rows.
		button.setPauseBgImg(R.drawable.list_play_pause);

		boolean playing = false;
		boolean buffering = false;
		if (position == playingPosition && player != null) {
			PlayerService playerService = PlayerServiceAccess.getPlayerService();
			if (playerService != null) {
				MediaItem playerItem = playerService.getCurrentItem();
				MusicPlayer.PlayerState playerState = playerService.getPlayState();
				if (player == playerItem) {
					if (playerState == MusicPlayer.PlayerState.OPENING || playerState == MusicPlayer.PlayerState.PREPARE) {
						buffering = true;
					} else if (playerState == MusicPlayer.PlayerState.PLAYING) {
						playing = true;
					}
				}
			}
		}

		if (playing) {
			button.showPlaying(PlayerServiceAccess.getPlayerService().getCurrentPosition());
		} else if (buffering) {
			button.showLoading();
		} else {
			button.setPlayStatusIcon(R.drawable.list_play_start);
		}
	}

	/**
	 * Falls back to the application instance when context is null, so the inflater, resources and
	 * color helper always have a context. The favorites list is kept as passed.
	 */
	public MyStoreAdapter(Context context, ArrayList<UserFavorites> favorites) {
		this.context = context;
		if (this.context == null) {
			this.context = UVoiceApplication.getInstance();
		}
		this.inflater = LayoutInflater.from(this.context);
		this.favorites = favorites;
		this.colorHelper = new RoundBackgroundHelper(this.context);
	}

	/**
	 * Hides every child first, then shows one child per label up to the child count, so extra
	 * labels are dropped. For example, 3 children and 5 labels show the first 3. Each child of
	 * layout must be a TextView or the cast fails. On null or empty labels it returns without
	 * touching the children.
	 */
	public static void bindLabels(ArrayList<Label> labels, LinearLayout layout, RoundBackgroundHelper colorHelper) {

		if (labels == null || labels.isEmpty()) {
			return;
		}

		List<TextView> viewList = new ArrayList<TextView>();
		for (int i=0; i<layout.getChildCount(); ++i) {
			TextView view = (TextView) layout.getChildAt(i);
			view.setVisibility(View.GONE);
			viewList.add(view);
		}

		int max = labels.size();
		for (int i = 0; i < max && i < viewList.size(); i++) {
			Label label = labels.get(i);

			viewList.get(i).setVisibility(View.VISIBLE);
			viewList.get(i).setText(label.text);
			// From API 16 the label gets a rounded drawable in its own color. Older versions fill
			// with the helper's default color and ignore label.rgb.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				viewList.get(i).setBackground(colorHelper.createDrawable(label.rgb));
			}else {
				viewList.get(i).setBackgroundColor(Color.parseColor(colorHelper.getDefaultColor()));
			}

		}
	}

	/**
	 * Inflates with attachToRoot false so that RecyclerView can attach the view itself.
	 */
	public SampleAdapter.SampleHolder createHolder(ViewGroup parent, int viewType) {
		View view = this.inflater.inflate(R.layout.sample_item_layout, parent, false);
		return new SampleAdapter.SampleHolder(view, context);
	}

	/**
	 * Rebinds every row, because the row that was playing before also needs its button reset.
	 */
	public void setPlayingPosition(int position) {
		this.playingPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list. Call it before setPlayingPosition so the rebind compares against
	 * the new item.
	 */
	public void setPlayer(MediaItem player) {
		this.player = player;
	}

	/**
	 * position must be within favorites. Rows whose works is null keep whatever the recycled
	 * holder last showed.
	 */
	public void bindHolder(final SampleAdapter.SampleHolder holder, final int position) {
		if (holder != null) {
			// The favorites row shows no header image, so the info block's left margin is zeroed
			// to start at the edge.
			holder.headerImg.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams()).leftMargin = 0;
			final UserFavorites favorite = this.favorites.get(position);
			final Works works = favorite.works;
			if (works != null) {
				if (StringUtils.isNotBlank(works.category_name)) {
					holder.industryText.setText(works.category_name);
					holder.industryText.setVisibility(View.VISIBLE);
					holder.industryIcon.setVisibility(View.VISIBLE);
				} else {
					holder.industryText.setVisibility(View.GONE);
					holder.industryIcon.setVisibility(View.GONE);
				}
				holder.nameText.setText(works.works_name);
				if (works.labelSize() > 0) {
					holder.labelLayout.setVisibility(View.VISIBLE);
					bindLabels(works.labels, holder.labelLayout, colorHelper);
				} else {
					holder.labelLayout.setVisibility(View.GONE);
				}
				if ("2".equals(works.works_type)) {
					holder.useTimesText.setText(String.format("%s次采用", CountFormatter.format(works.used_times_int)));
				} else {
					holder.useTimesText.setText(String.format("%s次采用", CountFormatter.format(works.used_times_int)));
				}
				// Runs before the validity check. For invalid works the button is hidden just
				// after.
				updatePlayButton(holder.playButton, position);

				if (works.valid()) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.invalidView.setVisibility(View.GONE);
					holder.nameText.setTextColor(this.context.getResources().getColor(R.color.dark_gray));
					holder.industryIcon.setImageResource(R.drawable.works_category);
					holder.industryText.setTextColor(this.context.getResources().getColor(R.color.highlight_client_color));
					holder.useTimesText.setTextColor(this.context.getResources().getColor(R.color.sgray));

				} else {
					holder.playButton.setVisibility(View.GONE);
					holder.invalidView.setVisibility(View.VISIBLE);
					holder.nameText.setTextColor(this.context.getResources().getColor(R.color.sample_invalid_color));
					holder.industryIcon.setImageResource(R.drawable.anchor_category_img);
					holder.industryText.setTextColor(this.context.getResources().getColor(R.color.sample_invalid_color));
					holder.useTimesText.setTextColor(this.context.getResources().getColor(R.color.sample_invalid_color));
					// Must run after bindLabels above, because it overrides the label colors just
					// set with grey and white text.
					if (works.labelSize() > 0) {
						for (int i=0; i<holder.labelLayout.getChildCount(); ++i) {
							TextView label = (TextView) holder.labelLayout.getChildAt(i);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								label.setBackground(colorHelper.createDrawable("#c2c2c2"));
							}else {
								label.setBackgroundResource(R.drawable.sample_invalid_color);
							}

							label.setTextColor(this.context.getResources().getColor(R.color.white));
						}
					}
				}

				// In edit mode the delete button, play button, category text and whole row all
				// report onToggleDelete for this favorite.
				if (this.editMode) {
					holder.deleteBtn.setVisibility(View.VISIBLE);
					holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onToggleDelete(favorite, position);
							}
						}
					});
					// The icon shows the favorite's mSelectDelete flag as it stands at bind time.
					if (favorite.mSelectDelete) {
						holder.deleteBtn.setImageResource(R.drawable.store_delete_sel);
					}else {
						holder.deleteBtn.setImageResource(R.drawable.store_delete_nor);
					}

					holder.playButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onToggleDelete(favorite, position);
						}
					});
					holder.industryText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onToggleDelete(favorite, position);
						}
					});
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onToggleDelete(favorite, position);
							}
						}
					});
				} else {
					holder.deleteBtn.setVisibility(View.GONE);
					if (works.valid()) {
						holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onItemClick(favorite, position);
								}
							}
						});
						holder.playButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onCoverClick(favorite, position);
								}
							}
						});
						holder.industryText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onCategoryClick(favorite, works.category_name, position);
								}
							}
						});
					} else {
						// Cleared because a recycled holder may still hold listeners from a valid
						// row.
						holder.itemView.setOnClickListener(null);
						holder.playButton.setOnClickListener(null);
						holder.industryText.setOnClickListener(null);
					}
				}
			}
		}
	}

	public void setListener(OnStoreActionListener l) {
		this.listener = l;
	}

	/**
	 * Refreshes only when a different list instance is passed. Changing the same list in place and
	 * passing it again does not notify.
	 */
	public void setFavorites(ArrayList<UserFavorites> favorites) {
		if (this.favorites != favorites) {
			this.favorites = favorites;
			notifyDataSetChanged();
		}
	}

	/**
	 * Notifies only when the mode actually changes, so setting the same mode twice does not
	 * rebind.
	 */
	public void setEditMode(boolean editMode) {
		if (editMode != this.editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}
	}

	/**
	 * Each callback gets the favorite and the position it had when the row was bound.
	 */
	public static interface OnStoreActionListener {
		public void onItemClick(UserFavorites favorite, int position);

		public void onCategoryClick(UserFavorites favorite,String name, int position);

		public void onCoverClick(UserFavorites favorite, int position);

		public void onToggleDelete(UserFavorites favorite, int position);

	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return this.favorites != null ? this.favorites.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because every holder comes from createHolder.
		bindHolder((SampleAdapter.SampleHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
