/*
 * Compound play control that inflates R.layout.playbutton into itself and switches among three
 * children: a status icon, an indeterminate loading bar and a circular progress view. showLoading,
 * showPlaying and setPlayStatusIcon each make one child the visible one and hide the others,
 * stopping the circle's progress whenever it is hidden. The circle pulls position and length from
 * this view through the ProgressProvider methods, which ask the PlayerService from
 * PlayerServiceAccess and give 0 when there is none. The sizing and drawable setters adjust the
 * children after inflation.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.controlview.CircleProgress;
import com.iflytek.musicplayer.PlayerService;

/**
 * 播放按钮
 */
public class PlayButton extends RelativeLayout implements CircleProgress.ProgressProvider {

    private CircleProgress roundProgress;
    private ProgressBar loadingBar;
    private ImageView icon;
    private Context context;

    public PlayButton(Context context) {
        super(context);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with attachToRoot false and then calling addView adds the layout root as one child
     * of this view. The loading bar and circle start invisible, so only the icon shows until a
     * state method runs. If inflation throws, the exception is printed and the child fields stay
     * null; the null-guarded methods then do nothing.
     */
    private void init(Context context) {
        this.context = context;

        try {
            LayoutInflater layoutFactory = LayoutInflater.from(context);
            if (layoutFactory != null) {
                View container = layoutFactory.inflate(R.layout.playbutton,
                        this, false);
                icon = (ImageView) container.findViewById(R.id.icon);
                loadingBar = (ProgressBar) container
                        .findViewById(R.id.loadingbar);
                loadingBar.setVisibility(View.INVISIBLE);

                roundProgress = (CircleProgress) container.findViewById(R.id.roundbar);
                roundProgress.setProvider(this);
                roundProgress.setVisibility(View.INVISIBLE);
                addView(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading state: only the loading bar stays visible, and the circle's progress is stopped
     * before it is hidden.
     */
    public void showLoading() {
        if (icon != null) {
            icon.setVisibility(View.INVISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (roundProgress != null) {
            roundProgress.stopProgress();
            roundProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * progress goes straight to the circle's startProgress; the circle then reads current and
     * maximum positions back through the two provider methods below.
     */
    public void showPlaying(int progress) {
        icon.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        if (roundProgress != null) {
            roundProgress.setVisibility(View.VISIBLE);
            roundProgress.startProgress(progress);
        }
    }

    /**
     * Current playback position in milliseconds from the player service, or 0 when no service is
     * available.
     */
    @Override
    public int getCurProgressInMilli() {
        PlayerService service = PlayerServiceAccess.getPlayerService();
        return service != null ? service.getCurrentPosition() : 0;
    }

    /**
     * Total length in milliseconds from the player service, or 0 when no service is available, so
     * the circle then has no range to show.
     */
    @Override
    public int getMaxProgressInMilli() {
        PlayerService service = PlayerServiceAccess.getPlayerService();
        return service != null ? service.getDuration() : 0;
    }

    /**
     * Passes the value to the circle's setPaintColor; it only changes the progress circle, not the
     * icon or loading bar.
     */
    public void setCircleProgressColor(int resColor) {
        roundProgress.setPaintColor(resColor);
    }

    /**
     * 设置内容大小
     */
    public void setContentSize(int contentSize) {
        // The pixel value becomes both width and height of all three children, so each state shows
        // in the same square box; for example 48 gives each child 48 by 48 pixels.
        LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
        iconParams.height = contentSize;
        iconParams.width = contentSize;
        icon.setLayoutParams(iconParams);

        LayoutParams roundParams = (LayoutParams) roundProgress.getLayoutParams();
        roundParams.height = contentSize;
        roundParams.width = contentSize;
        roundProgress.setLayoutParams(roundParams);

        LayoutParams loadingParams = (LayoutParams) loadingBar.getLayoutParams();
        loadingParams.height = contentSize;
        loadingParams.width = contentSize;
        loadingBar.setLayoutParams(loadingParams);
    }

    /**
     * 设置内容大小,单位为dp
     *
     * @param contentSize int
     */
    public void setContentSizeDp(int contentSize) {
        // The dp value is turned into pixels with DensityUtils first, then the same square sizing
        // as setContentSize is applied to all three children.
        contentSize = DensityUtils.dpToPx(contentSize, getContext());
        LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
        iconParams.height = contentSize;
        iconParams.width = contentSize;
        icon.setLayoutParams(iconParams);

        LayoutParams roundParams = (LayoutParams) roundProgress.getLayoutParams();
        roundParams.height = contentSize;
        roundParams.width = contentSize;
        roundProgress.setLayoutParams(roundParams);

        LayoutParams loadingParams = (LayoutParams) loadingBar.getLayoutParams();
        loadingParams.height = contentSize;
        loadingParams.width = contentSize;
        loadingBar.setLayoutParams(loadingParams);
    }

    public void setLoadingRes(int res) {
        // Loads the drawable through the context saved in init and sets it as the loading bar's
        // indeterminate animation.
        Drawable drawable = context.getResources().getDrawable(res);

        loadingBar.setIndeterminateDrawable(drawable);
    }

    public void setLoadingStatusDrawable(Drawable drawable) {
        if (loadingBar != null) {
            loadingBar.setIndeterminateDrawable(drawable);
        }
    }

    /**
     * The pause background is set on the circle view, so it is seen only while the circle is
     * visible in the playing state.
     */
    public void setPauseBgImg(int resPauseBg) {
        if (roundProgress != null) {
            roundProgress.setBackgroundResource(resPauseBg);
        }
    }

    /**
     * A drawableRes of -1 or lower leaves the icon's background and visibility unchanged, but the
     * loading bar and circle are hidden either way.
     */
    public void setPlayStatusIcon(int drawableRes) {
        if (icon != null && drawableRes > -1) {
            icon.setBackgroundResource(drawableRes);
            icon.setVisibility(View.VISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
        if (roundProgress != null) {
            roundProgress.stopProgress();
            roundProgress.setVisibility(View.INVISIBLE);
        }
    }

}
