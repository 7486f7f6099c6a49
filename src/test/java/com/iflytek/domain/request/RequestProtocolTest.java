/*
 * Drives the app's own request classes against an in-process API server under Robolectric, started
 * once for the class and stopped after all tests. Each test begins with the shared SessionToken
 * singleton cleared, so its first request must run a key exchange. A Reply callback records what a
 * request returns, and await pumps the app host until that callback fires. The server switches for
 * refusing exchanges and forgetting sessions are global, so teardown resets them. The exchange
 * counter carries across tests, so each test compares it as a difference from a value read at its
 * own start.
 */
package com.iflytek.domain.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.b.SessionToken;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.http.user.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.user.UserSendSmsRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.Requests;

/**
 * The request protocol as the app's own request classes speak it with the API server stand-in:
 * the signed, AES-encrypted POST with its device block, the answers read encrypted or plain, and the session (key exchange)
 * rules: one exchange for requests waiting together, a forgotten session exchanged again at most twice,
 * refused exchanges given up after five tries.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestProtocolTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Clears both switches the tests set, so the server is stopped with exchanges accepted and
        // no sessions still due to be forgotten.
        ApiServer.refuseExchanges(false);
        ApiServer.forgetSessions(0);
        ApiServer.stop();
    }

    /** Keeps what the request's callback was given, and how often it was called. */
    private static final class Reply implements HttpCallback {
        HttpResponse2 response;
        /**
         * -1 marks "not called yet"; the tests expect 0 when the server answered and 1 on the path
         * where every key exchange was refused.
         */
        int errorType = -1;
        int calls;

        @Override
        public void onResponse(HttpResponse2 response, int errorType) {
            // Counts every call, so a test can show that retries behind a request still reach the
            // caller only once.
            this.calls++;
            this.errorType = errorType;
            this.response = response;
        }

        BaseResult await() {
            // Fails with "no answer" if the callback has not fired within the 20000 limit. The
            // cast only holds for requests whose result types extend BaseResult.
            assertTrue("no answer", AppHost.runUntil(() -> calls > 0, 20000));
            return (BaseResult) response;
        }
    }

    private Application app;

    @Before
    public void newSession() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a session left by an earlier test would hide the exchange that the
        // counting tests expect, such as the single +1 for three waiting requests.
        SessionToken.getInstance().clear();
    }

    private BaseResult sms(String phone) {
        Reply reply = new Reply();
        new UserSendSmsRequest(reply, phone, "1").send(app);
        BaseResult result = reply.await();
        // 0 means an answer arrived; protocol refusals such as a bad sign or a forgotten session
        // show up in the result itself, not here.
        assertEquals(0, reply.errorType);
        return result;
    }

    @Test
    public void signedRequestIsAcceptedAndOneSignedForAnotherMethodIsRefused() {
        // md5(method+time+data+salt+version+appid) and data = Base64(AES(key, body)), as the server checks them
        BaseResult accepted = sms("13900000031");
        assertTrue(accepted.getMessage(), accepted.requestSuccess());
        assertNotNull("the server read the phone out of the encrypted data", ApiServer.smsCode("13900000031"));

        // Read after the first request has already set up a valid session, so any change in the
        // count would come only from the refused request.
        int exchanges = ApiServer.exchanges();
        Reply reply = new Reply();
        // Same body and session, but signed under another method name, so the sign no longer
        // matches what the server computes and it answers 40002 without sending a code.
        new UserSendSmsRequest(reply, "13900000032", "1") {
            @Override
            public String getMethodName() {
                return "user_login";
            }
        }.send(app);
        BaseResult refused = reply.await();
        assertEquals(0, reply.errorType);
        assertFalse(refused.requestSuccess());
        assertEquals("40002", refused.status);
        assertFalse(refused.needReauthorize());
        assertNull(ApiServer.smsCode("13900000032"));
        assertEquals("a refused sign is no reason for a new session", exchanges, ApiServer.exchanges());
    }

    @Test
    public void postAnswerIsDecryptedAndGetAnswerIsReadPlain() {
        Reply post = new Reply();
        SpeakersQryByCategRequest list = new SpeakersQryByCategRequest(0, 10, post, "店铺促销", 0, 1, 0, 0, 0);
        // Mode 1 is the encrypted POST whose answer must be decrypted; the query by id below uses
        // mode 0 and its answer is read as plain text.
        assertEquals(1, list.getRequestMode());
        list.send(app);
        SpeakersQryByCategResult speakers = (SpeakersQryByCategResult) post.await();
        assertTrue(speakers.getMessage(), speakers.requestSuccess());
        assertTrue(speakers.size() > 0);
        assertEquals("小燕", speakers.speakers.get(0).speaker_name);

        Reply get = new Reply();
        SpeakerQryRequest one = new SpeakerQryRequest(get, "1002");
        assertEquals(0, one.getRequestMode());
        one.send(app);
        SpeakerQryResult speaker = (SpeakerQryResult) get.await();
        assertEquals(0, get.errorType);
        assertTrue(speaker.getMessage(), speaker.requestSuccess());
        assertNotNull(speaker.speaker);
        assertEquals("小峰", speaker.speaker.speaker_name);
    }

    @Test
    public void requestsWaitingTogetherShareOneKeyExchange() {
        // All three are sent before any await, so they wait on the one exchange the cleared token
        // forces: exchanges + 1 afterwards.
        int exchanges = ApiServer.exchanges();
        Reply[] replies = {new Reply(), new Reply(), new Reply()};
        for (int i = 0; i < replies.length; i++) {
            new UserSendSmsRequest(replies[i], "1390000004" + i, "1").send(app);
        }
        for (int i = 0; i < replies.length; i++) {
            BaseResult result = replies[i].await();
            assertEquals(0, replies[i].errorType);
            assertTrue(result.getMessage(), result.requestSuccess());
            assertNotNull(ApiServer.smsCode("1390000004" + i));
        }
        assertEquals(exchanges + 1, ApiServer.exchanges());

        // two requests answered 40003 for the same forgotten session share one new exchange as well
        ApiServer.forgetSessions(1);
        // Expected total is exchanges + 2: one for the first batch, plus one shared renewal after
        // the single forgotten session.
        Reply first = new Reply();
        Reply second = new Reply();
        new UserSendSmsRequest(first, "13900000045", "1").send(app);
        new UserSendSmsRequest(second, "13900000046", "1").send(app);
        assertTrue(first.await().requestSuccess());
        assertTrue(second.await().requestSuccess());
        assertEquals(exchanges + 2, ApiServer.exchanges());
    }

    @Test
    public void forgottenSessionIsExchangedAgainAtMostTwice() {
        // Sets up a session whose token is kept, to show the renewals below replace it.
        sms("13900000051");
        String token = SessionToken.getInstance().token;
        int exchanges = ApiServer.exchanges();

        // the server keeps forgetting: after two new sessions the app gives the answer to the caller
        ApiServer.forgetSessions(3);
        // With three forgets, the first answer and both renewed attempts all come back 40003;
        // after the second renewal the third answer goes to the caller with needReauthorize true,
        // giving exchanges + 2.
        Reply reply = new Reply();
        new UserSendSmsRequest(reply, "13900000052", "1").send(app);
        BaseResult result = reply.await();
        // Keeps the host running after the answer, so a late second callback would be caught by
        // the calls check.
        AppHost.run(300);
        assertEquals(1, reply.calls);
        assertEquals(0, reply.errorType);
        assertTrue(result.needReauthorize());
        assertEquals(exchanges + 2, ApiServer.exchanges());
        assertNotEquals(token, SessionToken.getInstance().token);
        assertNull(ApiServer.smsCode("13900000052"));
    }

    @Test
    public void aDraftIsSavedAfterTheServerForgotTheSession() {
        Accounts.registerAndLogin("13900000071");
        // The logged-in session is forgotten once, so the save succeeds only after one renewal and
        // a resend.
        ApiServer.forgetSessions(1);
        User_drafts_saveResult saved = Requests.call(reply -> new UserDraftsSaveRequest(reply, "-1", "草稿",
                "欢迎光临。", 1001, 0, 0));
        assertTrue(saved.getMessage(), saved.requestSuccess());
        assertNotNull(saved.drafts_id);
    }

    /** The device block every request carries, on a phone that denied the phone-state permission. */
    @Test
    public void aPhoneWithoutPhoneStatePermissionStillDescribesItsDevice() {
        // With the permission denied, init must still fill the device block: imei stays null while
        // the model and channel are set.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        DeviceInfo device = new DeviceInfo();
        device.init(app, false);
        assertNull(device.imei);
        assertNotNull(device.deviceModel);
        assertEquals("1.0.0", device.appChannel);
    }

    @Test
    public void refusedKeyExchangesEndInANetworkErrorAfterFiveTries() {
        // Every exchange is now refused. The request gives up after five of them with errorType 1,
        // a failed result that points back at the request, and the token still invalid.
        ApiServer.refuseExchanges(true);
        int exchanges = ApiServer.exchanges();
        Reply reply = new Reply();
        UserSendSmsRequest request = new UserSendSmsRequest(reply, "13900000061", "1");
        request.send(app);
        BaseResult failed = reply.await();
        assertEquals(1, reply.errorType);
        assertSame(request, failed.getHttpRequest());
        assertFalse(failed.requestSuccess());
        assertEquals(exchanges + 5, ApiServer.exchanges());
        assertFalse(SessionToken.getInstance().isValid());
        assertNull(ApiServer.smsCode("13900000061"));

        // the next request starts the exchanges afresh
        ApiServer.refuseExchanges(false);
        // Once exchanges are accepted again, the same phone succeeds, so the five failed tries do
        // not block the next request.
        assertTrue(sms("13900000061").requestSuccess());
    }
}
