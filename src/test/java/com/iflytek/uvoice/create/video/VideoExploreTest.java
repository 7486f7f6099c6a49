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

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void scrollAll(View root) {
        if (root instanceof android.support.v7.widget.RecyclerView && root.isShown()) {
            android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) root;
            System.out.println("scroll " + r + " " + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()) + " " + r.getAdapter());
            if (r.getAdapter() != null) r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) scrollAll(g.getChildAt(i));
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
        host.DeviceHost.mountStorage();
        host.DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007001");
        ApiServer.grantCoins("13900007001", 5000);
        home.findViewById(R.id.tab_2_tx).performClick();
        AppHost.run(1000);
        View page = RunApp.currentPage(home);
        clickable(findText(page, "视频")).performClick();
        AppHost.runUntil(() -> findText(RunApp.currentPage(home), "节日促销") != null, 20000);
        scrollAll(RunApp.currentPage(home));
        AppHost.runUntil(() -> findText(RunApp.currentPage(home), "新品上市") != null, 5000);
        View item = clickable(findText(RunApp.currentPage(home), "新品上市"));
        System.out.println("item " + item);
        for (String line : AppHost.texts(RunApp.currentPage(home))) System.out.println("P " + line);
        item.performClick();
        Activity detail = AppHost.follow(home);
        AppHost.run(4000);
        dump("detail", detail);
        List<View> edits = new ArrayList<>();
        findAll(detail.getWindow().getDecorView(), R.id.edit_text, edits);
        System.out.println("edits " + edits.size());
        ((EditText) edits.get(0)).setText("全场五折");
        scrollAll(detail.getWindow().getDecorView());
        AppHost.run(500);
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
        Object tb = field(detail, "titleBar");
        com.iflytek.domain.bean.VideoTemplate vt = (com.iflytek.domain.bean.VideoTemplate) field(tb, "mVideoTemplate");
        for (Object m : vt.materials) if (m instanceof com.iflytek.domain.bean.ImageMaterial) System.out.println("IMG src=" + ((com.iflytek.domain.bean.ImageMaterial) m).mSrcImgPath + " des=" + ((com.iflytek.domain.bean.ImageMaterial) m).mDesImgPath);
        System.out.println("crop result " + Shadows.shadowOf(crop).getResultCode() + " " + Shadows.shadowOf(crop).getResultIntent());
        detail.findViewById(R.id.create_btn).performClick();
        AppHost.run(5000);
        dump("after create", detail);
        Activity pay = AppHost.follow(detail);
        AppHost.run(2000);
        dump("pay", pay);
        android.widget.ListView ql = (android.widget.ListView) pay.findViewById(R.id.quality_list);
        ql.performItemClick(ql.getChildAt(0), 0, 0);
        AppHost.run(500);
        dump("quality chosen", pay);
        Dialog time = ShadowDialog.getLatestDialog();
        clickable(findText(time.getWindow().getDecorView(), "立即合成")).performClick();
        AppHost.run(4000);
        dump("time chosen", pay);
        Dialog pt = ShadowDialog.getLatestDialog();
        clickable(findText(pt.getWindow().getDecorView(), "确认支付")).performClick();
        AppHost.run(4000);
        dump("paid", pay);
        Activity next = AppHost.follow(pay);
        dump("next1", next);
        AppHost.run(4000);
        dump("myworks", next);
        Object vm = ((List<?>) field(next, "fragments")).get(0);
        Object vf = ((List<?>) field(vm, "fragments")).get(1);
        Object dl = field(vf, "dataList");
        System.out.println("VF dataList=" + dl + " size=" + (dl == null ? -1 : ((com.iflytek.domain.result.BaseListResult) dl).size()) + " rv=" + ((View) field(vf, "recyclerView")).getVisibility() + " adapter=" + field(vf, "adapter"));
        View ev = (View) field(vf, "emptyView");
        System.out.println("VF empty=" + (ev == null ? null : ev.getVisibility()) + " shown=" + ((View) field(vf, "recyclerView")).isShown());
        View rv = (View) field(vf, "recyclerView");
        System.out.println("VF rv " + rv.getWidth() + "x" + rv.getHeight() + " children " + ((ViewGroup) rv).getChildCount());
        View pg = rv; while (pg != null && !(pg instanceof android.support.v4.view.ViewPager)) pg = (View) pg.getParent();
        System.out.println("VF pager item " + ((android.support.v4.view.ViewPager) pg).getCurrentItem());
        for (String line : AppHost.texts(rv)) System.out.println("VF " + line);
    }

    static File photo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bm = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        FileOutputStream out = new FileOutputStream(photo);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }

    @Test
    public void exploreLocal() throws Exception {
        host.DeviceHost.mountStorage();
        host.DeviceHost.grantPermissions();
        Activity home = RunApp.startToHome();
        Accounts.registerAndLogin("13900007002");
        ApiServer.grantCoins("13900007002", 5000);
        clickable(findText(RunApp.currentPage(home), "开业大吉")).performClick();
        Activity detail = AppHost.follow(home);
        AppHost.run(3000);
        dump("detail", detail);
        detail.findViewById(R.id.create_btn_layout).performClick();
        AppHost.run(3000);
        System.out.println("btn " + ((TextView) detail.findViewById(R.id.create_btn)).getText());
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Object ltb = field(detail, "titleBar");
        com.iflytek.domain.bean.VideoTemplate lt = (com.iflytek.domain.bean.VideoTemplate) field(ltb, "template");
        System.out.println("pkg " + lt.material_package_url + " zip " + lt.mMaterialZipFilePath + " dir " + lt.mMaterialFilePath + " font " + com.iflytek.uvoice.create.video.media.FontDownloader.getInstance().isFontReady());
        AppHost.runUntil(() -> detail.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE, 20000);
        dump("edit", detail);
        scrollAll(detail.getWindow().getDecorView());
        AppHost.run(500);
        List<View> edits = new ArrayList<>();
        findAll(detail.getWindow().getDecorView(), R.id.edit_text, edits);
        List<View> adds = new ArrayList<>();
        findAll(detail.getWindow().getDecorView(), R.id.add_layout, adds);
        System.out.println("edits " + edits.size() + " adds " + adds.size());
        ((EditText) edits.get(0)).setText("盛大开业");
        adds.get(0).performClick();
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        AppHost.run(500);
        Activity crop = AppHost.follow(detail);
        clickable(findText(crop.getWindow().getDecorView(), "确定")).performClick();
        AppHost.back(crop, detail);
        AppHost.run(1000);
        detail.findViewById(R.id.generate_btn).performClick();
        AppHost.run(1000);
        dump("generate", detail);
        AppHost.runUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 30000);
        dump("synth", detail);
        Activity complete = AppHost.follow(detail);
        AppHost.run(1000);
        dump("complete", complete);
        complete.findViewById(R.id.preview_btn).performClick();
        AppHost.run(5000);
        dump("submitted", complete);
        Dialog pt = ShadowDialog.getLatestDialog();
        clickable(findText(pt.getWindow().getDecorView(), "确认支付")).performClick();
        AppHost.run(4000);
        Activity works = AppHost.follow(complete);
        AppHost.run(4000);
        dump("works", works);
    }
}
