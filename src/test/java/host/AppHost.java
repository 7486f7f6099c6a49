package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Host part of Robolectric for runs of the whole app: launches the launcher activity, lets the main looper and
 * the app's worker threads run, follows the activities the app starts, and reads what a screen shows.
 * The Application itself is built by Robolectric from the manifest.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper for about the given time, letting the app's worker threads deliver meanwhile. */
    public static void run(long millis) {
        // Wall-clock time, not the looper's clock. The looper's clock moves 50 ms per pass while a
        // pass takes at least 20 ms of real time, so it runs ahead of the wall clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                // The real-time sleep gives the app's worker threads time to finish and post to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the main looper (as {@link #run}) until the condition holds, for at most the given time.
     * Returns whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // A condition that already holds returns at once, without running the looper. The deadline
        // is checked only between 100 ms runs, so the wait can overrun by about that much.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
        }
        return true;
    }

    /** Creates, starts and resumes an activity of the class named by the intent, as Android does. */
    public static Activity launch(Intent intent) {
        try {
            // The intent must name a component; one without a component throws
            // NullPointerException here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Kept so back() can move this activity through its lifecycle later.
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The controllers of the activities {@link #launch} created, to move them through their lifecycle. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    /**
     * The user comes back from an activity (it finished itself, or the user pressed back) to the one that started
     * it, as Android does it: the caller, paused and stopped while the other was in front, restarts, gets the
     * other's result in onActivityResult when it started it for a result, and resumes; the other is destroyed.
     */
    public static void back(Activity from, Activity to) {
        // `to` must have come from launch(); otherwise caller is null and the next line throws.
        ActivityController<? extends Activity> caller = CONTROLLERS.get(to);
        // The caller was left resumed by setup(), so it is paused and stopped before the other is
        // destroyed. The result is then delivered after restart and before resume, as Android
        // orders it.
        caller.pause().stop();
        ActivityController<? extends Activity> closed = CONTROLLERS.remove(from);
        if (closed != null) {
            closed.pause().stop().destroy();
        }
        caller.restart().start();
        try {
            // A NullPointerException from here is taken to mean `from` was not started for a
            // result by `to`.
            Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
                    Shadows.shadowOf(from).getResultIntent());
        } catch (NullPointerException notForResult) {
            // started without a result: nothing to hand back
        }
        caller.resume();
        run(100);
    }

    /** The next activity the given one started, launched; null when it started none. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Robolectric drops the intent it returns, so a second call gives the activity started
        // after it.
        return next == null ? null : launch(next);
    }

    /** The texts of the shown TextViews under a view, in layout order, indented by depth. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, 0, out);
        return out;
    }

    /** The texts of the dialog the app shows now ("" when none is showing). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joined as the list's toString: "[" and "]" around the lines, with ", " between them.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    private static void collect(View view, int depth, List<String> out) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped. Each line gets one space per level below the root, and
            // newlines become spaces so every text stays on one line.
            if (text != null && text.toString().trim().length() > 0) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < depth; i++) {
                    line.append(' ');
                }
                out.add(line.append(text.toString().trim().replace('\n', ' ')).toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
