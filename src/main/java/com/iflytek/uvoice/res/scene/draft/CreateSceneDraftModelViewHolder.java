/*
 * Shows a summary of unfinished drafts: a title, the number of drafts, and a card for the first
 * draft in the list, next to a tile that opens DraftBoxActivity. The constructor finds the views
 * and hides the title and the card. On Lollipop and later it gives both tiles an outline taken
 * from their background. onBindData shows the section only when the model has drafts, and
 * bindDrafts then fills the card. Tapping the card passes that draft to the DraftClickListener set
 * through setListener.
 */
package com.iflytek.uvoice.res.scene.draft;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DateUtils;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.util.CollectionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateSceneDraftModelViewHolder extends CommonRecyclerViewHolder<SceneDraftModel> {

    public FrameLayout toBeCompletedTitle;

    public TextView title;

    public TextView draftNumbers;

    public FrameLayout draftBoxLayout;

    public FrameLayout lastDraftLayout;

    public LinearLayout draftContentLayout;

    public TextView lastDraftTitle;

    public SimpleDraweeView lastDraftIcon;

    public TextView lastDraftTime;

    /**
     * Outer container that onBindData hides when the model has no drafts.
     */
    private View draftLayout;

    /**
     * Context used to start DraftBoxActivity from the draft box tile.
     */
    private Context context;

    private DraftClickListener listener;

    public CreateSceneDraftModelViewHolder(Context context, ViewGroup parent) {
        super(parent, R.layout.scene_draft_holder);
        this.context = context;
        draftLayout = itemView.findViewById(R.id.draft_layout);
        toBeCompletedTitle = itemView.findViewById(R.id.to_be_completed_title);
        title = toBeCompletedTitle.findViewById(R.id.title);
        draftNumbers = itemView.findViewById(R.id.draft_numbers);
        draftBoxLayout = itemView.findViewById(R.id.draft_box_layout);
        lastDraftLayout = itemView.findViewById(R.id.last_draft_layout);
        draftContentLayout = itemView.findViewById(R.id.draft_content_layout);
        lastDraftTitle = itemView.findViewById(R.id.last_draft_title);
        lastDraftIcon = itemView.findViewById(R.id.last_draft_icon);
        lastDraftTime = itemView.findViewById(R.id.last_draft_time);
        draftBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //待完成重新制作的草稿列表
                Intent intent = new Intent(context, DraftBoxActivity.class);
                context.startActivity(intent);
            }
        });
        title.setText("待完成配音");
        toBeCompletedTitle.setVisibility(View.GONE);
        draftContentLayout.setVisibility(View.GONE);
        // Outlines need API 21, so on older versions the tiles get no outline. Each outline copies
        // the shape of the view's background drawable and uses alpha 0.2, which sets how opaque
        // the shadow cast from it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lastDraftLayout.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.2f);
                }
            });
            draftBoxLayout.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.2f);
                }
            });
        }
        initDraftBoxClick();
    }

    //标题去掉秒数标记和特殊字符，最多保留10个字
    private String shortenTitle(String curTitle) {
        final String trimTitle = curTitle.trim();
        final String reCursor = "\\[(\\d+\\.*\\d*)秒\\]";
        final String rmooc = LrcTextHelper.removeMatches(trimTitle, reCursor);
        final String reFace = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]";
        final Pattern p = Pattern.compile(reFace);
        final Matcher m = p.matcher(rmooc);
        final String result = m.replaceAll("");
        final int len = result.length();
        if (len > 10) {
            return result.substring(0, 10);
        } else {
            return result;
        }
    }

    /**
     * Opens DraftBoxActivity from the stored context when the draft box tile is tapped; nothing is
     * set if the layout has no such view.
     */
    private void initDraftBoxClick() {
        if (draftBoxLayout != null) {
            draftBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //待完成重新制作的草稿列表
                    Intent intent = new Intent(context, DraftBoxActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * Fills the card from the first draft and shows the total count in draftNumbers. The title
     * uses work_name, or a shortened works_text if that name is empty. The icon uses scene_url, or
     * the virtual_normal drawable if there is none. update_at is shown as yyyy-MM-dd HH:mm.
     */
    private void bindDrafts(SceneDraftModel model) {
        int size = model.drafts.size();
        final UserDrafts draft = model.drafts.get(0);
        if (size <= 0) {
            toBeCompletedTitle.setVisibility(View.GONE);
            draftContentLayout.setVisibility(View.GONE);
        } else {
            toBeCompletedTitle.setVisibility(View.VISIBLE);
            draftContentLayout.setVisibility(View.VISIBLE);
            draftNumbers.setText(String.valueOf(size));
            if (draft != null) {
                String draftTitle = "";
                //优先获取配音名字，如果没有，取片段
                if (draft.work_name.isEmpty()) {
                    draftTitle = shortenTitle(draft.works_text);
                } else {
                    draftTitle = draft.work_name;
                }
                lastDraftTitle.setText(draftTitle);
                //本地背景
                if (draft.scene_url != null && !draft.scene_url.isEmpty()) {
                    lastDraftIcon.setImageURI(draft.scene_url);
                } else {
                    //本地背景不存在取配音默认背景
                    lastDraftIcon.setImageResource(R.drawable.virtual_normal);
                }
                String updateTime = DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", draft.update_at);
                lastDraftTime.setText(updateTime);
                // The tap reads the listener field when it happens, so a listener set after
                // binding is still used, and a null listener makes the tap do nothing.
                lastDraftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDraftClick(draft);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the callback for taps on the draft card; it may be null.
     */
    public void setListener(DraftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindData(SceneDraftModel model) {
        // Decides the visibility of the whole section; bindDrafts runs only when the list is
        // non-empty, which keeps its get(0) call in range.
        if (!CollectionUtils.isEmpty(model.drafts)) {
            draftLayout.setVisibility(View.VISIBLE);
            bindDrafts(model);
        } else {
            draftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for a tap on the latest draft card; it receives the draft shown on that card.
     */
    public interface DraftClickListener {

        void onDraftClick(UserDrafts draft);
    }
}
