package host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user finds on a screen and does with a finger: the shown views by id or text, a tap, a swipe. */
public final class Views {

    private Views() {
    }

    /** The shown views with this id under the root, in layout order. */
    public static List<View> shown(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, null, out);
        return out;
    }

    /** The first shown view with this id under the root; null when there is none. */
    public static View first(View root, int id) {
        List<View> all = shown(root, id);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The first shown TextView under the root whose text is the given one; null when there is none. */
    public static TextView withText(View root, String text) {
        List<View> out = new ArrayList<>();
        collect(root, View.NO_ID, text, out);
        // The cast holds because, when a text is given, collect adds only TextViews.
        return out.isEmpty() ? null : (TextView) out.get(0);
    }

    /** The nearest ancestor of the view (or the view) that the user can click. */
    public static View clickable(View view) {
        View at = view;
        // Walks up to the nearest clickable view. The result is null when neither the view nor any
        // ancestor is clickable; the walk stops at a parent that is not a View.
        while (at != null && !at.isClickable()) {
            at = at.getParent() instanceof View ? (View) at.getParent() : null;
        }
        return at;
    }

    private static void collect(View view, int id, String text, List<View> out) {
        // A view that is not shown hides its whole subtree, so nothing under it is collected.
        if (!view.isShown()) {
            return;
        }
        // When a text is given, only the text counts and the id is ignored. With a null text the
        // id is compared, and NO_ID would then match every view that has no id.
        if (text != null ? view instanceof TextView && text.equals(((TextView) view).getText().toString())
                : view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, text, out);
            }
        }
    }

    /** A finger taps the middle of the view (down, then up). */
    public static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        // Both events share one down time and are 50 ms apart, so this is a tap rather than a long
        // press.
        touch(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger swipes quickly from right to left across the view. */
    public static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // At least the screen width, so a narrow view, or one not laid out yet (width 0), still
        // gets a swipe long enough to turn a page.
        float width = Math.max(view.getWidth(), view.getResources().getDisplayMetrics().widthPixels);
        // From 90% to 10% of the width. On an 800 px screen it runs from 720 to 80, with moves at
        // 560, 400, 240 and 80.
        float from = width * 0.9f;
        float to = width * 0.1f;
        touch(view, down, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 4; i++) {
            // Four moves 10 ms apart, then the up at 50 ms: a fast fling rather than a slow drag.
            touch(view, down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y);
        }
        touch(view, down, down + 50, MotionEvent.ACTION_UP, to, y);
    }

    /** A finger pulls the view down from its top (pull to refresh). */
    public static void pullDown(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // 200 dp in pixels. At density 2 that is 400 px, covered in four moves of 100 px each, 50
        // ms apart.
        float distance = 200 * view.getResources().getDisplayMetrics().density;
        // Starts at y 1, just inside the top edge.
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, 1);
        for (int i = 1; i <= 4; i++) {
            touch(view, down, down + i * 50, MotionEvent.ACTION_MOVE, x, 1 + distance * i / 4);
        }
        touch(view, down, down + 250, MotionEvent.ACTION_UP, x, 1 + distance);
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
