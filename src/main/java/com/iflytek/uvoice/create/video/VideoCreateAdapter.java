/*
 * Shows a list of Material items as rows, building an image row when an item's type is 2 and a
 * text row for every other type. onCreateViewHolder and onBindViewHolder pass the work to
 * createHolder and bindHolder. bindHolder sizes the thumbnail from the screen width and then hands
 * off to bindImageMaterial or bindTextMaterial. User actions go back to the owner through
 * MaterialActionListener, while typed text is written straight into each TextMaterial. The owner
 * sets playingPosition and player from outside so that bindPlayButton can draw the playback state
 * of the one text row being listened to.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TextLengthUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

import java.util.List;

public class VideoCreateAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Material> materials;
    private LayoutInflater inflater;
    private MaterialActionListener listener;
    /**
     * The item last handed in through setPlayer. It is compared by reference with the player
     * service's current item, so a row shows as playing only while that exact object is current.
     */
    private MediaItem player;
    /**
     * Chooses which input maximum getInputLimit returns for text materials.
     */
    private boolean localMode;
    /**
     * Adapter position whose listen button mirrors playback; -1 means no row.
     */
    private int playingPosition = -1;
    /**
     * Adapter position of the text row drawn with the alternate background; -1 means none, and
     * afterTextChanged resets it to -1 once that row holds non-blank text.
     */
    private int focusPosition = -1;

    public VideoCreateAdapter(Context context, List<Material> materials, MaterialActionListener listener, boolean localMode) {
        this.context = context;
        this.materials = materials;
        this.listener = listener;
        this.localMode = localMode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The same limit feeds both the LengthInputFilter and the "n/limit" counter, so the two always
     * agree.
     */
    private int getInputLimit(final TextMaterial material) {
        return localMode ? material.getLocalInputMax() : material.getInputMax();
    }

    private void bindImageMaterial(final VideoCreateImgHolder holder, final ImageMaterial material, final int position) {
        if (StringUtils.isNotBlank(material.edit_ref)) {
            if (localMode) {
                ImageLoader.loadUrl(holder.srcImage, material.edit_ref);
            } else {
                ImageLoader.loadUrl(holder.srcImage, material.edit_ref);
            }
        }
        // A non-blank mDesImgPath means a picture has been chosen, so the row shows it with edit,
        // replace and delete actions; otherwise only the add area is shown.
        if (StringUtils.isNotBlank(material.mDesImgPath)) {
            holder.addLayout.setVisibility(View.GONE);
            holder.cameraImgLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(holder.cameraImg, material.mDesImgPath);
            // Holders are recycled, so the listeners on the hidden view are cleared; a row that
            // switched state would otherwise keep firing callbacks for the state it left.
            holder.addLayout.setOnClickListener(null);
            holder.cameraImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is captured when the row is bound, so the callback reports the
                        // index from the last bind, not a live adapter position.
                        listener.onImageEdit(material, position);
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });
            holder.replaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageSelect(material, position);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageDelete(material, position);
                    }
                }
            });
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.cameraImgLayout.setVisibility(View.GONE);
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageSelect(material, position);
                    }
                }
            });
            // These clears mirror the branch above: a recycled holder that last showed a chosen
            // picture must not keep its edit, replace or delete callbacks.
            holder.cameraImg.setOnClickListener(null);
            holder.editButton.setOnClickListener(null);
            holder.replaceButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }
    }

    private void bindTextMaterial(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        if (StringUtils.isNotBlank(material.edit_ref)) {
            if (localMode) {
                ImageLoader.loadUrl(holder.srcImage, material.edit_ref);
            } else {
                ImageLoader.loadUrl(holder.srcImage, material.edit_ref);
            }
        }
        // The text input is set up on every bind, which swaps out the previous row's watcher
        // before any callback can fire.
        setupTextInput(holder, material, position);
        // Only type 3 text gets a listen button; INVISIBLE rather than GONE keeps its space, so
        // every text row keeps the same layout.
        if (material.type == 3) {
            holder.listenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTextListen(material, position);
                    }
                }
            });
            // The icon is rebuilt on each bind, so after setPlayingPosition or setPlayer the owner
            // must rebind the affected rows for the button to change.
            bindPlayButton(holder.listenButton, position);
            holder.listenButton.setVisibility(View.VISIBLE);
        } else {
            holder.listenButton.setVisibility(View.INVISIBLE);
        }
        if (position == focusPosition) {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_empty_bg);
        } else {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
        }
    }

    /**
     * Picks one of three looks. Example: position 4 equals playingPosition, the service's current
     * item is the same object as player, and the state is PREPARE, so the button shows loading;
     * PLAYING shows progress against the duration; any other case shows the start icon.
     */
    private void bindPlayButton(PlayButton btn, int position) {
        if (btn != null) {
            btn.setPauseBgImg(R.drawable.list_play_pause);
            boolean playing = false;
            boolean loading = false;
            if (position == playingPosition && player != null) {
                PlayerService service = PlayerServiceAccess.getPlayerService();
                if (service != null) {
                    MediaItem mediaItem = service.getCurrentItem();
                    MusicPlayer.PlayerState playerState = service.getPlayState();
                    // A different item playing in the service leaves this row looking idle, even
                    // though its position matches.
                    if (player == mediaItem) {
                        if(playerState == MusicPlayer.PlayerState.OPENING || playerState == MusicPlayer.PlayerState.PREPARE) {
                            loading = true;
                        } else if (playerState == MusicPlayer.PlayerState.PLAYING) {
                            playing = true;
                        }
                    }
                }
            }
            if (playing) {
                // playing can only be true when the service was non-null just above, so this
                // second lookup relies on it still being available.
                btn.showPlaying(PlayerServiceAccess.getPlayerService().getDuration());
            } else if (loading) {
                btn.showLoading();
            } else {
                btn.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    /**
     * Only stores the value and does not notify the adapter; see the bind note on the listen
     * button.
     */
    public void setPlayingPosition(int pos) {
        this.playingPosition = pos;
    }

    public void setPlayer(MediaItem mediaItem) {
        this.player = mediaItem;
    }

    private void setupTextInput(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        String defaultText = material.mDesReplaceable;
        LengthInputFilter filter = new LengthInputFilter(
                holder.editText, context, 2, getInputLimit(material));
        filter.setShowToast(false);
        holder.editText.setFilters(new InputFilter[]{filter});
        // The tag holds the watcher from this holder's previous bind, which is tied to another
        // material. It has to be removed before setText, or that material would be overwritten
        // with this row's text.
        Object obj = holder.editText.getTag();
        if (obj != null && obj instanceof TextWatcher) {
            TextWatcher watcher = (TextWatcher) obj;
            holder.editText.removeTextChangedListener(watcher);
        }
        holder.editText.setHint(material.getShowText());
        holder.editText.setText("");
        holder.editText.setText(defaultText);
        // The watcher is attached only after the default text is set, so filling the field does
        // not call setDestinate or change focusPosition.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    // Builds the counter, for example a length of 5 with a limit of 20 gives
                    // "5/20".
                    String numberText = String.format(
                            "%1$s/%2$s",
                            TextLengthUtils.getNonAsciiLength(text), getInputLimit(material));
                    holder.textNumber.setText(numberText);
                    // This is the only path by which user edits reach the data; nothing else in
                    // the adapter copies the EditText back.
                    material.setDestinate(text);
                    if (StringUtils.isNotBlank(text)) {
                        holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
                        // The highlighted row loses its highlight once it holds non-blank text, so
                        // a later rebind draws it with the normal background.
                        if (position == focusPosition) {
                            focusPosition = -1;
                        }
                    }
                }
            }
        };
        // Kept in the tag so the next bind of this holder can find it and detach it.
        holder.editText.setTag(watcher);
        holder.editText.addTextChangedListener(watcher);
        // The watcher was not fired for the default text, so the first counter is computed here,
        // counting a null default as 0.
        String numberText = String.format(
                "%1$s/%2$s",
                defaultText != null ? TextLengthUtils.getNonAsciiLength(defaultText) : 0, getInputLimit(material));
        holder.textNumber.setText(numberText);
    }

    /**
     * Any viewType other than 2, including 3, gets a text holder, and bindHolder's casts rely on
     * this same split.
     */
    public VideoCreateHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) { // image
            return new VideoCreateImgHolder(
                    inflater.inflate(R.layout.videocreate_image_item, parent, false)
            );
        }
        return new VideoCreateTextHolder(
                inflater.inflate(R.layout.videocreate_text_item, parent, false)
        );
    }

    public void bindHolder(final VideoCreateHolder holder, final int position) {
        if (holder != null) {
            // Example at 1080 px width and density 3: leftWidth 360, and dp2px(10) is 30, so the
            // thumbnail is 360 - 60 = 300 wide and 300 * 3 / 5 = 180 high.
            int width = ScreenUtils.getScreenWidth(context);
            int leftWidth = (width / 3);
            int rightWidth = (width * 2 / 3);
            // The cast needs src_img to sit inside a FrameLayout in both row layouts.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.srcImage.getLayoutParams();
            lp.width = leftWidth - DensityUtils.dp2px(10.0F, context) * 2;
            lp.height = lp.width * 3 / 5;
            final Material material = materials.get(position);
            // A null item skips all binding, including the index, so the recycled view keeps its
            // old content.
            if (material != null) {
                int type = getItemViewType(position);
                holder.srcImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMaterialPreview(material, holder.srcImage);
                        }
                    }
                });
                if (type == 2) { // image
                    VideoCreateImgHolder holder2 = (VideoCreateImgHolder) holder;
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder2.addImgLayout.getLayoutParams();
                    // Continuing the example: rightWidth 720 minus dp2px(42) = 126 gives 594, and
                    // 594 * 112.7 / 198 gives a height of 338.1, truncated to 338.
                    lp1.width = rightWidth - DensityUtils.dp2px(42.0F, context);
                    lp1.height = (int) (lp1.width * 112.7 / 198);
                    bindImageMaterial(holder2, (ImageMaterial) material, position);
                } else {
                    bindTextMaterial((VideoCreateTextHolder) holder, (TextMaterial) material, position);
                }
                // Indices are shown starting at 1.
                holder.index.setText(String.valueOf(position + 1));
            }
        }
    }

    public void setMaterials(List<Material> materials) {
        // This compares the list by reference, so changes made inside the same list need their own
        // notify call.
        if (materials != this.materials) {
            this.materials = materials;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.materials != null ? this.materials.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes materials is non-null; getItemCount returns 0 for a null list, so RecyclerView
        // does not ask for types then.
        return materials.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoCreateHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface MaterialActionListener {
        void onImageSelect(ImageMaterial imageMaterial, int position);
        /**
         * sharedImage is the row's thumbnail view that was clicked.
         */
        void onMaterialPreview(Material material, SimpleDraweeView sharedImage);
        void onTextListen(TextMaterial textMaterial, int position);
        void onImageEdit(ImageMaterial imageMaterial, int position);
        void onImageDelete(ImageMaterial imageMaterial, int position);
    }

    /**
     * The row views are looked up once by id, so each row layout must contain src_img and index.
     */
    public static class VideoCreateHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView srcImage;
        public TextView index;

        public VideoCreateHolder(View itemView) {
            super(itemView);
            srcImage = (SimpleDraweeView) itemView.findViewById(R.id.src_img);
            index = (TextView) itemView.findViewById(R.id.index);
        }
    }

    /**
     * Looks up the add, chosen-picture and action views that bindImageMaterial toggles between.
     */
    public static class VideoCreateImgHolder extends VideoCreateHolder {
        public View addImgLayout;
        public View addLayout;
        public View cameraImgLayout;
        public View editButton;
        public View replaceButton;
        public View deleteButton;
        public SimpleDraweeView cameraImg;

        public VideoCreateImgHolder(View itemView) {
            super(itemView);
            addImgLayout = itemView.findViewById(R.id.add_img_layout);
            addLayout = itemView.findViewById(R.id.add_layout);
            cameraImgLayout = itemView.findViewById(R.id.cameraimg_layout);
            cameraImg = (SimpleDraweeView) itemView.findViewById(R.id.cameraimg);
            editButton = itemView.findViewById(R.id.edit);
            replaceButton = itemView.findViewById(R.id.replace);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Looks up the edit field, counter and listen button used by setupTextInput and
     * bindPlayButton.
     */
    public static class VideoCreateTextHolder extends VideoCreateHolder {
        public View editLayout;
        public EditText editText;
        public TextView textNumber;
        public PlayButton listenButton;

        public VideoCreateTextHolder(View itemView) {
            super(itemView);
            editLayout = itemView.findViewById(R.id.edit_layout);
            editText = (EditText) itemView.findViewById(R.id.edit_text);
            textNumber = (TextView) itemView.findViewById(R.id.text_number);
            listenButton = (PlayButton) itemView.findViewById(R.id.listen);
        }
    }
}
