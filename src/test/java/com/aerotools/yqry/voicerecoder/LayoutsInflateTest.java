/*
 * Robolectric checks, with native graphics, that the app's resources and first screens render.
 * Every layout must inflate. Every drawable must draw visible pixels and differ from its paired
 * state. The home and login screens must show their key texts and controls with a size. Drawables
 * are compared by painting them into 48x48 bitmaps. Screens are checked with helpers from the host
 * package against a local API server that is started and stopped around the test. Failures are
 * collected in lists and reported together rather than stopping at the first one.
 */
package com.aerotools.yqry.voicerecoder;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import host.AppHost;
import host.MineTab;
import host.RunApp;
import host.Screens;
import host.Views;

/**
 * Every layout in R.layout inflates from the application context; every picture shows; the screens from the start
 * show their content and every control that the code binds with a size, inside the window (each is drawn into a
 * picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every public field of R.layout is read by reflection and treated as a layout id.
        Field[] fields = R.layout.class.getFields();
        List<String> failures = new ArrayList<String>();
        for (Field field : fields) {
            try {
                // Inflating with a null parent needs no container. Any exception is recorded as a
                // failure, so the loop continues.
                View view = inflater.inflate(field.getInt(null), null);
                if (view == null) {
                    failures.add(field.getName() + ": inflated to null");
                }
            } catch (Throwable t) {
                Throwable cause = t;
                // Walks down to the innermost cause, because inflation errors wrap the real
                // problem. The self-reference check stops at a cause that points to itself.
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        // Guards against an empty R.layout, which would let the next assertion pass with nothing
        // checked.
        assertTrue(fields.length > 0);
        assertTrue(failures.size() + " of " + fields.length + " layouts fail to inflate:\n" + join(failures),
                failures.isEmpty());
    }

    /**
     * Every picture in R.drawable draws something to see (an animation in one of its frames), but the one the code
     * means to be clear; the two states of a control (x_sel and x_nor, x_select and x, x_unsel and x) look different.
     */
    @Test
    public void everyPictureShowsAndAControlsStatesDiffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<String>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            Drawable drawable = context.getDrawable(field.getInt(null));
            // transparent_background is exempt from the blank check because it is meant to draw
            // nothing.
            if (!name.equals("transparent_background") && !shows(drawable)) {
                failures.add(name + ": nothing to see");
            }
            // Maps a state to its counterpart: icon_sel maps to icon_nor, and btn_select and
            // btn_unsel both map to btn. Any other name maps to itself and is skipped below.
            String other = name.endsWith("_sel") ? name.replaceAll("_sel$", "_nor")
                    : name.replaceAll("_(select|unsel)$", "");
            // getIdentifier returns 0 when the counterpart doesn't exist, so unpaired names are
            // skipped.
            int otherId = context.getResources().getIdentifier(other, "drawable", context.getPackageName());
            if (!other.equals(name) && otherId != 0
                    && draw(drawable).sameAs(draw(context.getDrawable(otherId)))) {
                failures.add(name + ": looks like " + other);
            }
        }
        assertTrue(join(failures), failures.isEmpty());
    }

    private static boolean shows(Drawable drawable) {
        // An animation counts as showing if any one of its frames does; an animation with zero
        // frames shows nothing.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable frames = (AnimationDrawable) drawable;
            for (int i = 0; i < frames.getNumberOfFrames(); i++) {
                if (shows(frames.getFrame(i))) {
                    return true;
                }
            }
            return false;
        }
        // A freshly created ARGB_8888 bitmap is fully transparent, so matching it means the
        // drawable painted nothing.
        return !draw(drawable).sameAs(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
    }

    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // Fixed 48x48 bounds make every drawable, including those with no intrinsic size, paint
        // the same area, so the bitmaps compare pixel for pixel.
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a shown TextView with the text is on screen with a size. */
    private static boolean seen(View root, String text) {
        TextView view = Views.withText(root, text);
        // A width or height of 0 means the view has not been laid out on screen.
        return view != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private static void assertUsable(View window, String name) {
        // The window is saved as a picture under the given name before its unusable controls are
        // listed in the assertion message.
        Screens.draw(window, name);
        assertTrue(name + ": " + Screens.unusable(window), Screens.unusable(window).isEmpty());
    }

    @Test
    public void homeTabShowsItsSectionsAndSpeakersAndTheLoginPageItsFieldsAndButtons() {
        // The local API server runs before the app starts so the app's requests get answers. The
        // finally block stops it even when an assertion fails.
        ApiServer.start();
        try {
            Activity home = RunApp.startToHome();
            View window = home.getWindow().getDecorView();
            for (String section : new String[] {"我要配音", "配音专题", "视频合成配音"}) {
                assertTrue(section + " " + AppHost.texts(window), seen(window, section));
            }
            // The speaker pager must be laid out with a height and must show the speaker 小燕.
            ViewPager speakers = (ViewPager) Views.first(window, R.id.viewpager);
            assertTrue(speakers.getHeight() > 0);
            assertTrue(AppHost.texts(speakers).toString(), seen(speakers, "小燕"));
            assertUsable(window, "home");

            MineTab.open(home).findViewById(R.id.loginbtn).performClick();
            Activity login = AppHost.follow(home);
            AppHost.run(500);
            View page = login.getWindow().getDecorView();
            for (int id : new int[] {R.id.caller_edit, R.id.password_edit, R.id.loginbtn, R.id.registertips}) {
                View field = Views.first(page, id);
                assertTrue(field.getWidth() > 0 && field.getHeight() > 0);
            }
            // The login button must carry a label and not just a size.
            assertTrue(((TextView) Views.first(page, R.id.loginbtn)).getText().length() > 0);
            assertUsable(page, "login");
        } finally {
            ApiServer.stop();
        }
    }

    /**
     * Joins the failures one per line, each ending with a newline.
     */
    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
