/*
 * Draws an audio waveform as one vertical line per pixel column, using the per-frame gains from a
 * SoundFile. The drawable width is mapped linearly onto the total time of all repeats plus the
 * gaps between them. toPosition and toPixel convert between pixel lengths and milliseconds with
 * that same mapping. Each setter stores the selection range, repeat count, gap or playback x and
 * calls invalidate, so onDraw reads the new values on the next frame. The end of a touch is
 * reported through Listener.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.controlview.audio.SoundFile;

/**
 * 音频波形：在 [getWaveStart(), getWaveEnd()) 内按时间铺满音频(可重复 repeateCount 次)，
 * 选中区间高亮，并显示播放位置。
 */
public class WaveformView extends View {

    /**
     * Callback for the end of a touch; onTouchEvent calls it on both ACTION_UP and ACTION_CANCEL.
     */
    public interface Listener {
        /**
         * 手指离开波形
         */
        void onTouchReleased();
    }

    /**
     * A Listener that does nothing, for callers that need a non-null listener without handling
     * anything.
     */
    public static class SimpleListener implements Listener {
        @Override
        public void onTouchReleased() {
        }
    }

    private static final int DEFAULT_HEIGHT_DP = 60;

    private SoundFile soundFile;
    private Listener listener;
    /**
     * Always at least 1, because setRepeateCount clamps smaller values.
     */
    private int repeatCount = 1;
    /** 相邻两次重复之间的间隔(毫秒) */
    private int interval = 0;
    /** 选中区间(像素，视图坐标) */
    private int rangeStart = 0;
    /**
     * Together with rangeStart 0, this default makes every column count as selected until
     * setWaveRange is called.
     */
    private int rangeEnd = Integer.MAX_VALUE;
    /** 播放位置(像素，视图坐标)，小于 0 时不显示 */
    private int playback = -1;

    private Paint selectedPaint;
    private Paint unselectedPaint;
    private Paint playbackPaint;

    public WaveformView(Context context) {
        super(context);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The playback line is as wide as the display density in pixels but never narrower than 1
        // px, so it stays visible on low-density screens.
        float density = getResources().getDisplayMetrics().density;
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(0xFFFFCC00);
        // Copying selectedPaint keeps the same anti-alias setting, so only the colour differs.
        unselectedPaint = new Paint(selectedPaint);
        unselectedPaint.setColor(0x66FFFFFF);
        playbackPaint = new Paint();
        playbackPaint.setColor(0xFFFFFFFF);
        playbackPaint.setStrokeWidth(Math.max(1, density));
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 选中区间
     *
     * @param start 起点(像素)
     * @param end   终点(像素)
     */
    public void setWaveRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
        invalidate();
    }

    public void setRepeateCount(int count) {
        // Values below 1 become 1, so getTotalDuration always counts at least one pass.
        this.repeatCount = Math.max(1, count);
        invalidate();
    }

    public void setInterval(int interval) {
        this.interval = Math.max(0, interval);
        invalidate();
    }

    /**
     * 播放位置(像素)，-1 表示不显示
     */
    public void setPlayback(int x) {
        this.playback = x;
        invalidate();
    }

    /**
     * 波形起点(像素)
     */
    public int getWaveStart() {
        return getPaddingLeft();
    }

    /**
     * 波形终点(像素)
     */
    public int getWaveEnd() {
        // Never less than getWaveStart, so end minus start is zero rather than negative when the
        // padding is wider than the view.
        return Math.max(getWaveStart(), getWidth() - getPaddingRight());
    }

    /**
     * 全部重复的总时长(毫秒)
     */
    private long getTotalDuration() {
        if (soundFile == null || soundFile.getLength() <= 0) {
            return 0;
        }
        // Adds all the repeats plus repeatCount - 1 gaps in long arithmetic; e.g. a length of 3000
        // ms, 2 repeats and an interval of 500 give 3000*2 + 500 = 6500 ms.
        return (long) soundFile.getLength() * repeatCount + (long) interval * (repeatCount - 1);
    }

    /**
     * 像素长度换算为毫秒
     */
    public int toPosition(int px) {
        long total = getTotalDuration();
        int width = getWaveEnd() - getWaveStart();
        // A zero duration or zero width returns 0 instead of dividing by zero.
        if (total <= 0 || width <= 0) {
            return 0;
        }
        // Linear scale: with a width of 650 px and a total of 6500 ms, 100 px becomes 100*6500/650
        // = 1000 ms. The product is a long because total is a long.
        return (int) (px * total / width);
    }

    /**
     * 毫秒换算为像素长度
     */
    public int toPixel(int ms) {
        long total = getTotalDuration();
        int width = getWaveEnd() - getWaveStart();
        if (total <= 0 || width <= 0) {
            return 0;
        }
        // Inverse of toPosition; with the same numbers, 1000 ms gives 1000*650/6500 = 100 px.
        return (int) ((long) ms * width / total);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the screen width when the parent sets no constraint, and the size given by the spec
        // otherwise.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels
                : MeasureSpec.getSize(widthMeasureSpec);
        // 60 dp rounded to pixels, e.g. 180 px at density 3; resolveSize then fits it to the
        // parent's height spec.
        int height = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onTouchReleased();
            }
        }
        // Returning true keeps this view as the target of the gesture, so the later UP or CANCEL
        // event arrives here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long total = getTotalDuration();
        int start = getWaveStart();
        int end = getWaveEnd();
        // The waveform is drawn only when the sound is non-empty and the width is positive; the
        // playback line below is drawn either way.
        if (total > 0 && end > start) {
            int[] gains = soundFile.getFrameGains();
            int numFrames = Math.min(soundFile.getNumFrames(), gains.length);
            // Starting at 1 keeps the divisor positive even when every gain is zero.
            int maxGain = 1;
            for (int i = 0; i < numFrames; i++) {
                maxGain = Math.max(maxGain, gains[i]);
            }
            int length = soundFile.getLength();
            // One period on the timeline: the audio length followed by the gap.
            long cycle = (long) length + interval;
            float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            float half = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            // Frames per second scaled by 1000 to keep integer precision; e.g. 44100 Hz with 1152
            // samples per frame gives 44100000/1152 = 38281. A value of 0 samples per frame yields
            // 0, which maps every column to frame 0.
            long framesPerSecondX1000 = soundFile.getSamplesPerFrame() > 0
                    ? (long) soundFile.getSampleRate() * 1000 / soundFile.getSamplesPerFrame() : 0;
            for (int x = start; x < end; x++) {
                // The time at this column on the whole repeated timeline.
                long ms = (long) (x - start) * total / (end - start);
                long inCycle = ms % cycle;
                // Columns that fall in the gap between repeats are left empty.
                if (inCycle >= length) {
                    continue;
                }
                // Converts the milliseconds within one pass to a frame index; with 38281 from
                // above, 1000 ms gives 1000*38281/1000000 = 38.
                int frame = (int) (inCycle * framesPerSecondX1000 / 1000000L);
                if (frame < 0 || frame >= numFrames) {
                    continue;
                }
                // The half-height is proportional to this frame's gain relative to the loudest
                // frame. It is at least 1 px, so silent frames still show.
                float h = Math.max(1f, half * gains[frame] / maxGain);
                // Both ends of the range are inclusive and are compared against the view x
                // position, not against time.
                Paint paint = (x >= rangeStart && x <= rangeEnd) ? selectedPaint : unselectedPaint;
                canvas.drawLine(x, center - h, x, center + h, paint);
            }
        }
        // A negative playback value hides the line; when shown, the line spans the full view
        // height, including padding.
        if (playback >= 0) {
            canvas.drawLine(playback, 0, playback, getHeight(), playbackPaint);
        }
    }
}
