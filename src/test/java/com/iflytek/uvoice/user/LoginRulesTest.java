/*
 * Checks the rules the login, register and password-change forms apply, and the refusals the
 * server sends back to the register form, through the real screens. A check of the form itself is
 * read by resetting the toasts, tapping and reading the toast at once, so only a toast shown
 * before any request can count. Refusals from the server are polled for instead, because they come
 * back later. The tests reuse AccountTest's helpers for pager pages and typing. Each test starts
 * logged out.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import host.Accounts;
import host.AppHost;
import host.MineTab;
import host.RunApp;

/**
 * The rules the login, register and password forms apply: the phone, password and SMS code checks, the
 * password field's allowed characters, the answers the server refuses with, the SMS code countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void loggedOut() {
        // openLogin below reaches the login button only on a logged-out Mine tab, so every test
        // starts with no user.
        UserManager.getInstance().userInfo = null;
    }

    private static Activity openLogin() {
        // Starts the app to its home screen and opens the login screen from the Mine tab; this
        // needs the logged-out state set before each test.
        Activity home = RunApp.startToHome();
        MineTab.open(home).findViewById(R.id.loginbtn).performClick();
        return AppHost.follow(home);
    }

    /** Taps the view and returns the toast it shows at once (the form's own check, before any request). */
    private static String tapForToast(View view) {
        // Resetting first keeps an older toast from being read back; null means the tap showed no
        // toast at once.
        ShadowToast.reset();
        view.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginChecksThePhoneAndThePassword() {
        Activity login = openLogin();
        View page = AccountTest.loginPage(login, 0);
        View button = page.findViewById(R.id.loginbtn);
        // A 10-digit phone fails first; with 11 digits the empty password fails next, and then the
        // 5-character "abc12" fails the 6-character minimum.
        AccountTest.type(page, R.id.caller_edit, "1390000050");
        AccountTest.type(page, R.id.password_edit, "secret11");
        assertEquals("请输入正确的手机号", tapForToast(button));
        AccountTest.type(page, R.id.caller_edit, "13900000501");
        AccountTest.type(page, R.id.password_edit, "");
        assertEquals("请输入密码", tapForToast(button));
        AccountTest.type(page, R.id.password_edit, "abc12");
        assertEquals("密码不能少于6位", tapForToast(button));
        // characters outside letters, digits and ",._!@#$%&*" do not get into the password
        AccountTest.type(page, R.id.password_edit, "ab-c d_1.2");
        // The hyphen and the space are dropped as they go in: "ab-c d_1.2" becomes "abcd_1.2".
        assertEquals("abcd_1.2", ((EditText) page.findViewById(R.id.password_edit)).getText().toString());
        // None of these taps may log in; the wait gives any request time to finish before that is
        // checked.
        AppHost.run(500);
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void registerChecksTheFormAndShowsTheServersRefusals() {
        String taken = "13900000502";
        Accounts.register(taken, "secret11");
        Activity login = openLogin();
        AccountTest.loginPage(login, 0).findViewById(R.id.registertips).performClick();
        Activity register = AppHost.follow(login);
        View form = register.getWindow().getDecorView();
        View button = register.findViewById(R.id.regitserbtn);
        AccountTest.type(form, R.id.caller_edit, "13900000503");
        // The code is checked before the password, then the password length, with "abc12" being 5
        // characters.
        assertEquals("请输入验证码", tapForToast(button));
        AccountTest.type(form, R.id.smscode_edit, "123456");
        assertEquals("请设置密码", tapForToast(button));
        AccountTest.type(form, R.id.password_edit, "abc12");
        assertEquals("请设置不少于6位的密码", tapForToast(button));

        // a code the server never sent
        AccountTest.type(form, R.id.password_edit, "secret11");
        button.performClick();
        // The server never sent "123456" to this phone, so it refuses the code with a toast.
        assertTrue(AppHost.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // a phone that is registered already
        AccountTest.type(form, R.id.caller_edit, taken);
        button.performClick();
        // For a phone that is already registered, the server's refusal names the phone, even with
        // the same unsent code.
        assertTrue(AppHost.runUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(register.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void theSmsCodeButtonCountsDownAndLoginWaitsForPhoneAndCode() {
        String phone = "13900000504";
        Activity login = openLogin();
        View page = AccountTest.loginPage(login, 1);
        View loginButton = page.findViewById(R.id.loginbtn);
        TextView sendButton = (TextView) page.findViewById(R.id.sendsmscode);
        AccountTest.type(page, R.id.caller_edit, "139000005");
        // A 9-digit phone is refused by the form, and the server has no code for it.
        assertEquals("请输入正确的手机号", tapForToast(sendButton));
        assertEquals(null, ApiServer.smsCode("139000005"));

        AccountTest.type(page, R.id.caller_edit, phone);
        // The phone is valid, but login stays disabled while the code is empty.
        assertFalse(loginButton.isEnabled());
        sendButton.performClick();
        // Once the server has sent the code, the button shows the seconds left, such as "59s".
        assertTrue(AppHost.runUntil(() -> sendButton.getText().toString().matches("\\d+s"), 20000));
        assertTrue(ApiServer.smsCode(phone) != null);
        // The button takes no taps during the countdown.
        assertFalse(sendButton.isClickable());
        int first = Integer.parseInt(sendButton.getText().toString().replace("s", ""));
        assertTrue(first <= 60);
        AppHost.run(2500);
        int later = Integer.parseInt(sendButton.getText().toString().replace("s", ""));
        // After 2.5 seconds the count must have dropped by one to four, for example from 60 to 58,
        // allowing for timer granularity.
        assertTrue(first + " then " + later, later < first && later >= first - 4);

        AccountTest.type(page, R.id.smscode_edit, ApiServer.smsCode(phone));
        // Login turns on only when both the phone and the code are filled in, and clearing the
        // phone turns it off again.
        assertTrue(loginButton.isEnabled());
        AccountTest.type(page, R.id.caller_edit, "");
        assertFalse(loginButton.isEnabled());
    }

    @Test
    public void modifyPasswordWantsTheSameNewPasswordTwice() {
        Accounts.registerAndLogin("13900000505", "secret11");
        Activity home = RunApp.startToHome();
        MineTab.open(home).findViewById(R.id.arrow).performClick();
        Activity account = AppHost.follow(home);
        account.findViewById(R.id.modify_password).performClick();
        Activity modify = AppHost.follow(account);
        View form = modify.getWindow().getDecorView();
        View confirm = modify.findViewById(R.id.confirmbtn);
        AccountTest.type(form, R.id.old_password, "secret11");
        AccountTest.type(form, R.id.new_password, "secret22");
        AccountTest.type(form, R.id.confirm_password, "secre");
        // each field needs 6 characters before the button takes a tap
        assertEquals(null, tapForToast(confirm));
        // Now all three fields are long enough, but the confirmation differs from the new
        // password, so the form refuses.
        AccountTest.type(form, R.id.confirm_password, "secret33");
        assertEquals("两次输入的新密码不一致", tapForToast(confirm));
        AppHost.run(500);
        assertFalse(modify.isFinishing());
        // The form stays open and the old password still logs in on the server, so no change was
        // made.
        assertTrue(Accounts.logsIn("13900000505", "secret11"));
    }
}
