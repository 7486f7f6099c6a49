package com.iflytek.uvoice.http.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.b.SessionToken;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.result.user.User_registerResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/**
 * The app, started under Robolectric, talks to the API server stand-in through its own request
 * classes: the first request runs the RSA key exchange, then a new user registers with an SMS code,
 * logs in with the password and with an SMS code, and reads its own details as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerLoginTest {

    private static final String PHONE = "13900000001";
    private static final String PASSWORD = "secret-1";

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Keeps what the request's callback was given. */
    private static final class Reply implements HttpCallback {
        /**
         * The callback may run on another thread than the one polling in await, so both fields are
         * volatile.
         */
        volatile HttpResponse2 response;
        volatile int errorType = -1;

        @Override
        public void onResponse(HttpResponse2 response, int errorType) {
            this.errorType = errorType;
            this.response = response;
        }
    }

    /** Runs the main looper until the callback has its answer (at most about 20 s). */
    private static BaseResult await(Reply reply) throws InterruptedException {
        // 2000 rounds of 10 ms is about 20 s. The main looper is idled each round because replies
        // are delivered through it.
        for (int i = 0; i < 2000 && reply.response == null; i++) {
            ShadowLooper.idleMainLooper();
            if (reply.response == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull("no answer from the server", reply.response);
        // Error type 0 means the request got an answer without a network error.
        assertEquals("error type of the answer", 0, reply.errorType);
        return (BaseResult) reply.response;
    }

    @Test
    public void exchangesKeysRegistersAndLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Requests must go to the base URL the test server answers on.
        assertEquals("http://m.dubbing.example/api-mobile/", AppConstants.apiBaseUrl);
        // An empty session makes the first request run the key exchange.
        SessionToken.getInstance().clear();

        // the first request finds no session: the key exchange runs, then the request is sent
        Reply sms = new Reply();
        new UserSendSmsRequest(sms, PHONE, "1").send(app);
        BaseResult smsResult = await(sms);
        assertTrue(smsResult.getMessage(), smsResult.requestSuccess());
        assertTrue(SessionToken.getInstance().isValid());
        // The code is read from the server side, as the phone would have received it.
        String code = ApiServer.smsCode(PHONE);
        assertNotNull(code);

        Reply register = new Reply();
        new UserRegisterRequest(register, PHONE, code, PASSWORD).send(app);
        User_registerResult registered = (User_registerResult) await(register);
        assertTrue(registered.getMessage(), registered.requestSuccess());
        assertNotNull(registered.userInfo);
        assertEquals(PHONE, registered.userInfo.phone);
        // isNew is set only for an account made by this register call.
        assertTrue(registered.userInfo.isNew);

        Reply wrong = new Reply();
        // The wrong password is refused, and the same account is used afterwards.
        new UserLoginRequest(wrong, PHONE, "not-the-password").send(app);
        User_loginResult refused = (User_loginResult) await(wrong);
        assertFalse(refused.requestSuccess());

        Reply login = new Reply();
        new UserLoginRequest(login, PHONE, PASSWORD).send(app);
        User_loginResult loggedIn = (User_loginResult) await(login);
        assertTrue(loggedIn.getMessage(), loggedIn.requestSuccess());
        assertEquals(registered.userInfo.id, loggedIn.userInfo.id);
        assertNotNull(loggedIn.userInfo.token);

        // kept as the login pages keep it; later requests carry its uid and token
        UserManager.getInstance().saveUserInfo(app, loggedIn.userInfo);
        assertTrue(UserManager.getInstance().isLoggedIn());
        Reply detail = new Reply();
        new UserDetailQryRequest(detail).send(app);
        User_detail_qryResult details = (User_detail_qryResult) await(detail);
        assertTrue(details.getMessage(), details.requestSuccess());
        assertEquals(loggedIn.userInfo.id, details.userInfo.id);
        assertEquals(PHONE, details.userInfo.phone);

        // login with an SMS code
        Reply sms2 = new Reply();
        new UserSendSmsRequest(sms2, PHONE, "1").send(app);
        assertTrue(await(sms2).requestSuccess());
        Reply codeLogin = new Reply();
        // An empty password together with an SMS code selects login by code.
        new UserLoginRequest(codeLogin, PHONE, "", ApiServer.smsCode(PHONE)).send(app);
        User_loginResult byCode = (User_loginResult) await(codeLogin);
        assertTrue(byCode.getMessage(), byCode.requestSuccess());
        assertEquals(loggedIn.userInfo.id, byCode.userInfo.id);
        // Each login issues a new token for the same user id.
        assertNotEquals(loggedIn.userInfo.token, byCode.userInfo.token);
    }
}
