package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.RunApp;

@RunWith(RobolectricTestRunner.class)
public class VideoExploreTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).trim().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void findAll(View root, int id, List<View> out) {
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) findAll(g.getChildAt(i), id, out);
        }
    }

    static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    static void dump(String what, Activity a) {
        System.out.println("==== " + what + " " + (a == null ? null : a.getClass().getName()));
        if (a != null) {
            for (String line : AppHost.texts(a.getWindow().getDecorView())) {
                System.out.println(line);
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (d == null ? null : d.getClass().getName() + " showing=" + d.isShowing()));
        if (d != null && d.isShowing()) for (String line : AppHost.texts(d.getWindow().getDecorView())) System.out.println("  d: " + line);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explore() throws Exception {
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007001");
        ApiServer.grantCoins("13900007001", 5000);
        home.findViewById(R.id.tab_2_tx).performClick();
        AppHost.run(1000);
        View page = RunApp.currentPage(home);
        clickable(findText(page, "视频")).performClick();
        AppHost.runUntil(() -> findText(RunApp.currentPage(home), "新品上市") != null, 20000);
        View item = clickable(findText(RunApp.currentPage(home), "新品上市"));
        System.out.println("item " + item);
        item.performClick();
        Activity detail = AppHost.follow(home);
        AppHost.run(4000);
        dump("detail", detail);
        List<View> edits = new ArrayList<>();
        findAll(detail.getWindow().getDecorView(), R.id.edit_text, edits);
        System.out.println("edits " + edits.size());
        ((EditText) edits.get(0)).setText("全场五折");
        List<View> adds = new ArrayList<>();
        findAll(detail.getWindow().getDecorView(), R.id.add_layout, adds);
        System.out.println("adds " + adds.size());
        adds.get(0).performClick();
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        System.out.println("pick " + pick);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bm = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        FileOutputStream out = new FileOutputStream(photo);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.run(500);
        dump("after pick", detail);
        Activity crop = AppHost.follow(detail);
        System.out.println("crop " + crop);
        dump("crop", crop);
        clickable(findText(crop.getWindow().getDecorView(), "确定")).performClick();
        AppHost.back(crop, detail);
        AppHost.run(1000);
        dump("after crop", detail);
        detail.findViewById(R.id.create_btn).performClick();
        AppHost.run(5000);
        dump("after create", detail);
        Activity pay = AppHost.follow(detail);
        AppHost.run(2000);
        dump("pay", pay);
    }
}
