/*
 * Tests the QR export page, with the whole app running under Robolectric against a local API
 * server that both tests share. The first test creates a logged-in user and a synthesised work on
 * the server. It opens that work's page, goes through the export dialog to the QR page, starts the
 * scanner and hands back a cancelled result. The second test opens the QR page directly and feeds
 * it a scanned code by broadcast. It then waits for the page's own answer broadcast, and finally
 * checks that an OK result from the scanner closes the page with OK.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.aerotools.yqry.voicerecoder.R;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.res.WorksPlayActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.Screens;

/** Export of a work to a PC by QR code: the page's scan (the scanner stand-in answers cancelled). */
@RunWith(RobolectricTestRunner.class)
public class QrOutputActivityTest {

    /**
     * Started once for the class and stopped after both tests, so every request in either test
     * reaches the same server.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** A logged-in user with one synthesised work on the server; returns the work's id. */
    private static String userWithAWork() {
        Accounts.registerAndLogin("13900000071");
        SynthInfo info = new SynthInfo();
        info.speaker_no = "1001";
        info.speaker_name = "小燕";
        info.speaking_text = "欢迎光临本店，全场八折。";
        info.bgmusic_no = "3001";
        ArrayList<SynthInfo> infos = new ArrayList<>();
        infos.add(info);
        // A one-element array lets the anonymous callback, which may only capture effectively
        // final locals, hand the response to the wait below.
        final HttpResponse2[] answer = new HttpResponse2[1];
        new WorksSynthAddRequest(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int errorType) {
                answer[0] = response;
            }
        }, infos, 1, null, null, null, false, -1).send(RuntimeEnvironment.getApplication());
        // Polls for up to 20000 ms for the callback; the cast that follows takes the response to
        // be a synthesis-add result, whose temp_works_id becomes the id the works page loads.
        assertTrue(AppHost.runUntil(() -> answer[0] != null, 20000));
        return ((Works_synth_addResult) answer[0]).temp_works_id;
    }

    @Test
    public void exportToPcWithTheScanCancelledStaysOnTheQrPage() {
        String worksId = userWithAWork();
        // the user's works page, as My works opens it
        JSONObject json = new JSONObject();
        // Only the id goes into the JSON, so the spoken text the page later shows can only come
        // from the work saved on the server.
        json.put("id", worksId);
        UserWorks works = new UserWorks(json);
        works.mHasInfo = false;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WorksPlayActivity.class);
        open.putExtra("works", works);
        Activity page = AppHost.launch(open);
        assertTrue(AppHost.runUntil(
                () -> AppHost.texts(page.getWindow().getDecorView()).toString().contains("欢迎光临"), 20000));

        // export, then "to PC" in the export dialog
        page.findViewById(R.id.work_export).performClick();
        AppHost.run(500);
        // After a fixed 500 ms wait, the latest dialog is taken to be the export choice, and it
        // must already be showing.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.btn_send_by_pc).performClick();
        Activity qr = AppHost.follow(page);
        assertTrue(String.valueOf(qr), qr instanceof QrOutputActivity);
        assertTrue(AppHost.texts(qr.getWindow().getDecorView()).toString().contains("扫描网页上的二维码"));
        // The collection from Screens.unusable must be empty; its text is the failure message, so
        // a failure lists what it found.
        assertTrue(Screens.unusable(qr.getWindow().getDecorView()).toString(),
                Screens.unusable(qr.getWindow().getDecorView()).isEmpty());

        // scan: the scanner ends cancelled, the user is back on the QR page
        qr.findViewById(R.id.scan).performClick();
        // Reads the intent the scan button started for a result and launches it; that activity
        // finishes at once with RESULT_CANCELED.
        Intent scan = Shadows.shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanner = AppHost.launch(scan);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(scanner).getResultCode());
        // The scanner's result is handed to the QR page by hand, with the same intent. The page
        // must then stay open with its scan button still shown.
        Shadows.shadowOf(qr).receiveResult(scan, Activity.RESULT_CANCELED, null);
        AppHost.run(500);
        assertFalse(qr.isFinishing());
        assertTrue(qr.findViewById(R.id.scan).isShown());
    }

    @Test
    public void aScannedCodeGoesToTheServerAndItsAnswerIsAnnounced() {
        // the QR page as the export dialog opens it for an audio work
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QrOutputActivity.class);
        open.putExtra("worksid", "5001");
        open.putExtra("type", 3);
        open.putExtra("workstype", 0);
        Activity qr = AppHost.launch(open);

        // a scanner that reads a code hands it on as the page's receiver expects
        Intent scanned = new Intent("qrresult");
        // Limiting the broadcast to the app's package keeps it among the app's own receivers.
        scanned.setPackage(qr.getPackageName());
        scanned.putExtra("result", "PYG:sn-123");
        qr.sendBroadcast(scanned);
        // The application's shadow records every broadcast sent, which is what announced searches.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(AppHost.runUntil(() -> announced(app) != null, 20000));
        // getBooleanExtra defaults to false, so an answer without a result extra fails the test as
        // well.
        assertTrue(announced(app).getBooleanExtra("result", false));

        // the scanner then ends with OK: the page ends with OK too
        qr.findViewById(R.id.scan).performClick();
        Intent scan = Shadows.shadowOf(qr).getNextStartedActivityForResult().intent;
        // Unlike the cancelled case, an OK result makes the page finish with RESULT_OK as its own
        // result.
        Shadows.shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, null);
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(qr).getResultCode());
    }

    /**
     * Returns the first recorded broadcast whose action is requestresult, or null when there is
     * none yet, which lets runUntil poll it.
     */
    private static Intent announced(ShadowApplication app) {
        for (Intent sent : app.getBroadcastIntents()) {
            if ("requestresult".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }
}
