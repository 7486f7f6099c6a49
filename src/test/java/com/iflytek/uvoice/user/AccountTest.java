/*
 * Runs the account jobs of the Mine tab through the real screens, against a local API server
 * shared by the class. Each test starts with no user in UserManager and reaches the login screen
 * through the Mine tab's login button. Static helpers pick a login pager page, type into fields
 * and gather visible text, and LoginRulesTest reuses them. Server state such as registered phones,
 * issued SMS codes and coin balances is set or read through ApiServer and Accounts. Each test uses
 * its own phone number, because the server keeps its accounts across the tests. Outcomes are read
 * from toasts, from activities finishing and from UserManager.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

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
import host.Screens;

/**
 * The account jobs of the Mine tab, as a user does them from the home screen: register with an SMS code, log in
 * with the password and with an SMS code, a wrong password, log out, modify the password, WeChat login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
        // Clears only the in-memory user, so a login from an earlier test does not carry over into
        // this one.
        UserManager.getInstance().userInfo = null;
    }

    /** The page of the login screen's pager: 0 password login, 1 SMS code login (after tapping its tab). */
    static View loginPage(Activity login, int index) {
        // The pager's current item is checked after tapping the tab, which proves the tab switched
        // pages.
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        // The tab is looked up by using the index itself as a view id inside tab_group, so the
        // tabs must carry the ids 0 and 1.
        login.findViewById(R.id.tab_group).findViewById(index).performClick();
        // Gives the pager time to settle before its current item is read.
        AppHost.run(300);
        assertEquals(index, pager.getCurrentItem());
        // The page view comes from the adapter's fragment for that index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String shown(View view) {
        return AppHost.texts(view).toString();
    }

    @Test
    public void registersWithAnSmsCodeAndTheMineTabShowsTheUser() {
        // Each test uses a different phone, because an account registered on the shared server
        // stays there for the later tests.
        String phone = "13900000101";
        Activity home = RunApp.startToHome();
        View mine = MineTab.open(home);
        // logged out: the login entry and the tab's items
        assertTrue(shown(mine), shown(mine).contains("登录/注册"));
        assertTrue(shown(mine), shown(mine).contains("会员中心"));
        // Screens.unusable returns the problems it finds; the check passes only when the list is
        // empty, and the list's text is the failure message.
        assertTrue(Screens.unusable(mine).toString(), Screens.unusable(mine).isEmpty());

        mine.findViewById(R.id.loginbtn).performClick();
        Activity login = AppHost.follow(home);
        assertTrue(login instanceof LoginActivity);
        loginPage(login, 0).findViewById(R.id.registertips).performClick();
        Activity register = AppHost.follow(login);
        assertTrue(register instanceof RegisterActivity);
        type(register.getWindow().getDecorView(), R.id.caller_edit, phone);
        register.findViewById(R.id.sendsmscode).performClick();
        // The toast appears only once the server has answered, hence the polling; the code is then
        // read back from the server instead of from a message.
        assertTrue(AppHost.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 20000));
        type(register.getWindow().getDecorView(), R.id.smscode_edit, ApiServer.smsCode(phone));
        type(register.getWindow().getDecorView(), R.id.password_edit, "secret11");
        register.findViewById(R.id.regitserbtn).performClick();
        // A successful registration shows as the register screen finishing.
        assertTrue(AppHost.runUntil(register::isFinishing, 20000));

        // the login screen closes too, the new user is greeted, the Mine tab shows the user
        AppHost.back(register, login);
        // Registering also closes the login screen under it, so both must be finishing before the
        // home screen shows again.
        assertTrue(login.isFinishing());
        AppHost.back(login, home);
        // The welcome dialog is looked for only after the user is back on the home screen.
        Dialog welcome = MineTab.dialog();
        assertNotNull(welcome);
        assertTrue(shown(welcome.getWindow().getDecorView()).contains("欢迎使用配音神器"));
        welcome.findViewById(R.id.dismiss_dialog).performClick();
        // A new account has no coins, so waiting for this line also waits for the user's data to
        // load on the tab.
        assertTrue(AppHost.runUntil(() -> shown(RunApp.currentPage(home)).contains("我的声币：0"), 20000));
        String shown = shown(RunApp.currentPage(home));
        assertTrue(shown, shown.contains(phone));
        assertFalse(shown, shown.contains("登录/注册"));
        assertEquals(phone, UserManager.getInstance().getPhone());
    }

    @Test
    public void logsInWithThePasswordAfterAWrongOneAndLogsOut() {
        String phone = "13900000102";
        // The account exists on the server but is not logged in here, so the app starts logged
        // out.
        Accounts.register(phone, "secret11");
        ApiServer.grantCoins(phone, 1500);
        Activity home = RunApp.startToHome();
        MineTab.open(home).findViewById(R.id.loginbtn).performClick();
        Activity login = AppHost.follow(home);
        View page = loginPage(login, 0);
        View window = login.getWindow().getDecorView();
        assertTrue(Screens.unusable(window).toString(), Screens.unusable(window).isEmpty());
        type(page, R.id.caller_edit, phone);
        type(page, R.id.password_edit, "not-the-password");
        page.findViewById(R.id.loginbtn).performClick();
        // A wrong password is refused by the server: the toast comes back, the login screen stays
        // open and no user is set.
        assertTrue(AppHost.runUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // The same page is reused, and only the password is typed again.
        type(page, R.id.password_edit, "secret11");
        page.findViewById(R.id.loginbtn).performClick();
        assertTrue(AppHost.runUntil(login::isFinishing, 20000));
        AppHost.back(login, home);
        // the coins come from a request that carries the login's token
        assertTrue(AppHost.runUntil(() -> shown(RunApp.currentPage(home)).contains("我的声币：15"), 20000));
        assertTrue(shown(RunApp.currentPage(home)).contains(phone));

        // log out from the account page
        RunApp.currentPage(home).findViewById(R.id.arrow).performClick();
        Activity account = AppHost.follow(home);
        assertTrue(account instanceof UserAccountEditActivity);
        assertTrue(shown(account.getWindow().getDecorView()).contains(phone));
        account.findViewById(R.id.logout).performClick();
        // Logging out first asks for confirmation in a dialog; the user is cleared only after
        // confirming it.
        assertTrue(shown(MineTab.dialog().getWindow().getDecorView()).contains("确认退出登录？"));
        MineTab.confirmDialog();
        assertTrue(account.isFinishing());
        AppHost.back(account, home);
        assertFalse(UserManager.getInstance().isLoggedIn());
        String shown = shown(RunApp.currentPage(home));
        assertTrue(shown, shown.contains("登录/注册"));
        assertFalse(shown, shown.contains(phone));
        // the kept login is gone too: the next start of the app finds nobody logged in
        UserManager.getInstance().userInfo = null;
        // Dropping the in-memory user and reloading from the context shows whether a login was
        // kept on the device; the wait lets a load that finishes later set a user before the
        // check.
        UserManager.getInstance().loadUserInfo(home.getApplicationContext());
        AppHost.run(1000);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void logsInWithAnSmsCode() {
        // This phone is never registered, yet the SMS code login below succeeds and sets it as the
        // user.
        String phone = "13900000103";
        Activity home = RunApp.startToHome();
        MineTab.open(home).findViewById(R.id.loginbtn).performClick();
        Activity login = AppHost.follow(home);
        View page = loginPage(login, 1);
        type(page, R.id.caller_edit, phone);
        page.findViewById(R.id.sendsmscode).performClick();
        assertTrue(AppHost.runUntil(() -> ApiServer.smsCode(phone) != null, 20000));
        // Lets the app handle the server's answer to the send before the code is typed.
        AppHost.run(500);
        type(page, R.id.smscode_edit, ApiServer.smsCode(phone));
        page.findViewById(R.id.loginbtn).performClick();
        assertTrue(AppHost.runUntil(login::isFinishing, 20000));
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(phone, UserManager.getInstance().getPhone());
        AppHost.back(login, home);
        assertTrue(AppHost.runUntil(() -> shown(RunApp.currentPage(home)).contains(phone), 20000));
    }

    @Test
    public void modifiesThePasswordCheckedByTheServer() {
        String phone = "13900000104";
        // Registered and logged in before the app starts, so the Mine tab opens logged in and
        // shows the arrow to the account page.
        Accounts.registerAndLogin(phone, "secret11");
        Activity home = RunApp.startToHome();
        MineTab.open(home).findViewById(R.id.arrow).performClick();
        Activity account = AppHost.follow(home);
        account.findViewById(R.id.modify_password).performClick();
        Activity modify = AppHost.follow(account);
        assertTrue(modify instanceof ModifyPasswordActivity);
        View form = modify.getWindow().getDecorView();
        assertTrue(shown(form), shown(form).contains("账号：" + phone));
        type(form, R.id.old_password, "wrong-one");
        type(form, R.id.new_password, "secret22");
        type(form, R.id.confirm_password, "secret22");
        modify.findViewById(R.id.confirmbtn).performClick();
        // The old password is checked by the server, so a wrong one comes back as a toast and the
        // form stays open.
        assertTrue(AppHost.runUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(modify.isFinishing());

        type(form, R.id.old_password, "secret11");
        modify.findViewById(R.id.confirmbtn).performClick();
        assertTrue(AppHost.runUntil(modify::isFinishing, 20000));
        AppHost.back(modify, account);
        // The success toast is checked after backing out to the account page.
        assertTrue(AppHost.runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // the new password logs in, the old one no more
        assertTrue(Accounts.logsIn(phone, "secret22"));
        assertFalse(Accounts.logsIn(phone, "secret11"));
    }

    @Test
    public void weChatLoginSaysWeChatIsNotInstalled() {
        Activity home = RunApp.startToHome();
        MineTab.open(home).findViewById(R.id.loginbtn).performClick();
        Activity login = AppHost.follow(home);
        loginPage(login, 0).findViewById(R.id.ll_wxlogin).performClick();
        AppHost.run(300);
        // The test device has no WeChat app installed, so the tap only shows this dialog and
        // nobody is logged in.
        assertTrue(shown(MineTab.dialog().getWindow().getDecorView()).contains("您还没有安装微信"));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
