package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen as the user sees it: drawn into a picture (under {@code @GraphicsMode(NATIVE)}), and walked for the
 * controls that a user could not see or tap.
 */
public final class Screens {

    private Screens() {
    }

    /** Draws the view (a window's decor view) into a PNG of the given name in the temporary directory. */
    public static File draw(View root, String name) {
        // Math.max gives a view with no size yet a 1×1 picture, since createBitmap refuses 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A second draw with the same name overwrites the file.
        File file = new File(System.getProperty("java.io.tmpdir"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /**
     * The shown views under the root with a click listener that are 0 wide or 0 high, or that lie outside the
     * window (but for those a list, pager or scroll area can bring in), described by id and size.
     */
    public static List<String> unusable(View root) {
        List<String> out = new ArrayList<>();
        walk(root, root, false, out);
        return out;
    }

    private static void walk(View root, View view, boolean scrolled, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners()) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The window is taken as the root's own bounds, so the root should be a window's decor
            // view at 0,0.
            Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
            // A view only partly inside the window counts as inside.
            boolean inside = Rect.intersects(window,
                    new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()));
            // Under a scrolling ancestor, a view outside the window is allowed, but a zero size is
            // still reported.
            if (view.getWidth() == 0 || view.getHeight() == 0 || (!inside && !scrolled)) {
                out.add(name(view) + " " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Once any ancestor can scroll, every descendant is treated as reachable by scrolling.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof NestedScrollView || view instanceof AbsListView
                    || view instanceof RecyclerView || view instanceof ViewPager;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(root, group.getChildAt(i), scrolls, out);
            }
        }
    }

    private static String name(View view) {
        try {
            // Views with an id not in the resources (e.g. generated ids) fall back to the class
            // name and the id in hex.
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName() + "#" + Integer.toHexString(view.getId());
        }
    }
}
