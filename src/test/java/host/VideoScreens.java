package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The video screens as the user works them: opens a video template from the 案例 tab, picks a photo from the
 * gallery and crops it, taps texts, opens the video works of the Mine tab.
 */
public final class VideoScreens {

    private VideoScreens() {
    }

    /** Taps the shown view with the given text (or its clickable ancestor). */
    public static void tapText(View root, String text) {
        TextView view = Views.withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppHost.texts(root));
        }
        // The text must be in or under a clickable view: clickable gives null otherwise, and the
        // tap then throws.
        Views.clickable(view).performClick();
        AppHost.run(300);
    }

    /** Whether a shown view under the root has the given text. */
    public static boolean shows(View root, String text) {
        return Views.withText(root, text) != null;
    }

    /** The dialog on screen (the latest shown), or null. */
    public static Dialog dialog() {
        // Only the latest dialog is checked: if it was dismissed, an older dialog still showing is
        // not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts the dialog on screen shows ("" when there is none). */
    public static String dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? "" : AppHost.texts(dialog.getWindow().getDecorView()).toString();
    }

    /** The user scrolls the shown lists under the root down to their end. */
    public static void scrollToEnd(View root) {
        // A hidden view hides its whole subtree. A shown RecyclerView jumps to its last item, and
        // its children are walked as well.
        if (!root.isShown()) {
            return;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                // Only brings the current last item in. A list that loads more when it reaches its
                // end needs another call, which the loop in openCaseVideo makes.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollToEnd(group.getChildAt(i));
            }
        }
    }

    /**
     * On the home screen: taps the 案例 tab and its 视频 page, scrolls the list of 个人视频 to the template with the
     * given name, taps it and returns the template's detail screen.
     */
    public static Activity openCaseVideo(Activity home, String name) {
        home.findViewById(R.id.tab_2_tx).performClick();
        AppHost.run(500);
        tapText(RunApp.currentPage(home), "视频");
        // Scrolls again on each try, so each page the list loads at its end is scrolled through
        // too, until the name shows or the 20000 handed to runUntil runs out.
        AppHost.runUntil(() -> {
            scrollToEnd(RunApp.currentPage(home));
            return shows(RunApp.currentPage(home), name);
        }, 20000);
        tapText(RunApp.currentPage(home), name);
        Activity detail = AppHost.follow(home);
        AppHost.run(2000);
        return detail;
    }

    /**
     * The user taps the given button of a screen, picks a photo in the gallery the app opens, and confirms the
     * crop screen the app then shows; back on the screen, which got the cropped image.
     */
    public static void pickAndCropPhoto(Activity screen, View button) {
        button.performClick();
        AppHost.run(300);
        // Takes the gallery only from the for-result queue; the same intent stays in the
        // started-activity queue and is removed further down.
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        if (gallery == null || !Intent.ACTION_PICK.equals(gallery.intent.getAction())) {
            throw new AssertionError("the gallery did not open");
        }
        // The reply carries the gallery's own intent, so the screen gets back the request code it
        // asked with, and the photo file's Uri as the picked image.
        Shadows.shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        AppHost.run(500);
        Activity crop = AppHost.follow(screen);
        // the gallery was handled above: it is not the next screen the user goes to
        Intent left = Shadows.shadowOf(screen).peekNextStartedActivity();
        if (left != null && Intent.ACTION_PICK.equals(left.getAction())) {
            Shadows.shadowOf(screen).getNextStartedActivity();
        }
        tapText(crop.getWindow().getDecorView(), "确定");
        AppHost.back(crop, screen);
        AppHost.run(500);
    }

    /** A photo in the gallery: an 800x600 image. */
    private static File photo() {
        // Written again at the same path in the app's cache folder on each call.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return photo;
    }

    /** On the home screen: the Mine tab's 作品, then its 视频 page; returns the works screen. */
    public static Activity openMyVideoWorks(Activity home) {
        MineTab.open(home).findViewById(R.id.myworks).performClick();
        Activity works = AppHost.follow(home);
        AppHost.run(500);
        tapText(works.getWindow().getDecorView(), "视频");
        AppHost.run(1000);
        return works;
    }
}
