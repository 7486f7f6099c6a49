package host;

import android.content.Context;

import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.user.UserLoginRequest;
import com.iflytek.uvoice.http.user.UserRegisterRequest;
import com.iflytek.uvoice.http.user.UserSendSmsRequest;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/**
 * A user of the app for tests of the logged-in screens: registers a phone with the SMS code the server
 * stand-in keeps, logs in with the password through the app's own requests, and keeps the login as the
 * login pages keep it (UserManager.saveUserInfo).
 */
public final class Accounts {

    private Accounts() {
    }

    /** Keeps what a request's callback was given. */
    private static final class Reply implements HttpCallback {
        volatile HttpResponse2 response;
        volatile int errorType = -1;

        @Override
        public void onResponse(HttpResponse2 response, int errorType) {
            this.errorType = errorType;
            this.response = response;
        }
    }

    /**
     * Waits at most 20 s. It fails on no answer, on a transport error (errorType other than 0), or
     * on a refusal by the server, and the message names the request.
     */
    private static BaseResult await(Reply reply, String what) {
        // On a timeout errorType is still -1, and the message shows that value.
        if (!AppHost.runUntil(() -> reply.response != null, 20000) || reply.errorType != 0) {
            throw new AssertionError(what + ": no answer from the server (error type " + reply.errorType + ")");
        }
        BaseResult result = (BaseResult) reply.response;
        if (!result.requestSuccess()) {
            throw new AssertionError(what + ": " + result.getMessage());
        }
        return result;
    }

    /**
     * Whether the server accepts a login of the phone with the password. The login is not kept; on success the
     * server gives the user a new token, so a login the app keeps for that phone is no longer valid.
     */
    public static boolean logsIn(String phone, String password) {
        Reply login = new Reply();
        new UserLoginRequest(login, phone, password).send(RuntimeEnvironment.getApplication());
        // Unlike await, a refusal by the server counts as an answer here and gives false. Only a
        // missing answer or a transport error fails.
        if (!AppHost.runUntil(() -> login.response != null, 20000) || login.errorType != 0) {
            throw new AssertionError("user_login: no answer from the server (error type " + login.errorType + ")");
        }
        return ((BaseResult) login.response).requestSuccess();
    }

    /** Registers the phone (password "secret-1"), logs it in and keeps the login; returns the user's info. */
    public static UserInfo registerAndLogin(String phone) {
        return registerAndLogin(phone, "secret-1");
    }

    /**
     * Registers the phone with the password, logs it in and keeps the login; returns the user's info. (The app's
     * password fields let only letters, digits and ",._!@#$%&*" through: a password to type there has no "-".)
     */
    public static UserInfo registerAndLogin(String phone, String password) {
        register(phone, password);
        return login(phone, password);
    }

    /** Logs a registered phone in with the password and keeps the login; returns the user's info. */
    public static UserInfo login(String phone, String password) {
        Context app = RuntimeEnvironment.getApplication();
        Reply login = new Reply();
        new UserLoginRequest(login, phone, password).send(app);
        UserInfo info = ((User_loginResult) await(login, "user_login")).userInfo;
        // Saving the info is what makes the app's screens find the user logged in.
        UserManager.getInstance().saveUserInfo(app, info);
        return info;
    }

    /** Registers the phone with the password (with the SMS code the server stand-in keeps); keeps no login. */
    public static void register(String phone, String password) {
        Context app = RuntimeEnvironment.getApplication();
        Reply sms = new Reply();
        new UserSendSmsRequest(sms, phone, "1").send(app);
        await(sms, "user_send_sms");
        Reply register = new Reply();
        new UserRegisterRequest(register, phone, ApiServer.smsCode(phone), password).send(app);
        await(register, "user_register");
    }
}
