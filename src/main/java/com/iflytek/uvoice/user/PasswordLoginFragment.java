/*
 * Runs the phone-and-password login screen inside an AnimationActivity, with a WeChat sign-in as
 * the second path. The password path checks both fields, sends a UserLoginRequest and handles the
 * reply in loginCallback. The WeChat path has four steps: sendWxAuth sends a SendAuth request and
 * registers WxAuthReceiver, the receiver stores wx_code, requestWxLogin sends a
 * UserWxLoginRequest, and wxLoginCallback then starts a polling UserWxInfoTask with the same code.
 * Both paths end in onLoginSuccess, which saves the user, starts background service work and
 * finishes the host activity with RESULT_OK. The loading-dialog tag (0 for password, 1 for WeChat)
 * tells onCancel which request to cancel.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.user.UserLoginRequest;
import com.iflytek.uvoice.http.user.UserWxInfoTask;
import com.iflytek.uvoice.http.user.UserWxLoginRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.prompt.InstallPrompt;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/***
 *
 * 密码登录界面
 */
public class PasswordLoginFragment extends BaseFragment implements OnClickListener{

    private EditText phoneEdit;//呼叫编辑框
    private EditText passwordEdit;//密码编辑框
    private View loginButton;//登录按钮
    private View registerTips;//注册按钮
    private View forgetPasswordView;//忘记密码按钮
    private TextView clauseView;//服务协议
    private View wxLoginView;//微信登录布局
    /**
     * The two clear buttons are shown only while their field holds text; textWatcher toggles them.
     */
    private ImageView clearPhoneButton;
    private ImageView clearPasswordButton;

    /**
     * The one outstanding password login. startLogin replaces it and cancelLoginRequest cancels it
     * and nulls it.
     */
    private UserLoginRequest loginRequest;

    /**
     * Passed to the register screen and recorded as "login_re" in the page-start and login-success
     * events. It stays 0 when the empty constructor is used.
     */
    private int fromType;
    /**
     * Used as the context by every method. If the empty constructor was used, it is filled from
     * getActivity() in onViewCreated.
     */
    private AnimationActivity hostActivity;//所在容器Activity

    /**
     * Written by WxAuthReceiver and read by both the WeChat login request and the polling task, so
     * both steps use the same code.
     */
    private String wxCode;
    private UserWxLoginRequest wxLoginRequest;
    private UserWxInfoTask wxUserInfoRequest;
    /**
     * At most one receiver is registered at a time. It is unregistered before a new one is
     * registered in sendWxAuth, and again in onDestroy.
     */
    private WxAuthReceiver wxReceiver;

    /**
     * 空构造函数
     */
    public PasswordLoginFragment() {
    }

    /***
     * 构造函数
     */
    public PasswordLoginFragment(AnimationActivity activity , int fromType){
        this.hostActivity=activity;
        this.fromType=fromType;
    }

    /**
     * errType 1 means a network error and 2 a timeout; any other value is treated as a finished
     * reply and cast to User_loginResult. Transport errors report an empty status with "2", and
     * server rejections report result.status with "1".
     */
    private HttpCallback loginCallback=new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 netResultBase, int errType) {
            dismissLoading();
            if (errType == 1) {
                String data= UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToastText(data);
                SunflowerHelper.onErrorEvent(hostActivity , "0900005_09" , "" , "2" , data);
            }else if (errType == 2) {
                String data= UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToastText(data);
                SunflowerHelper.onErrorEvent(hostActivity ,"0900005_09", "" , "2" , data);
            }else {
                User_loginResult result = (User_loginResult) netResultBase;
                if (result.requestSuccess()) {
                    //登录成功自定义事件
                    HashMap<String , String> customMap = new HashMap<>(5);
                    customMap.put("login_re" , String.valueOf(fromType));
                    SunflowerHelper.onEvent(hostActivity , "0900005_08" , customMap);
                    // The success event is recorded before onLoginSuccess finishes the host
                    // activity.
                    onLoginSuccess(result);
                } else {
                    showToastText(result.getMessage());
                    SunflowerHelper.onErrorEvent(hostActivity , "0900005_09" , result.status , "1" , result.getMessage());
                }
            }
        }
    };

    /**
     * Unlike loginCallback, this keeps the loading dialog open on success because login is not yet
     * complete. The reply body is not examined, and any non-error answer moves on to polling the
     * user info.
     */
    private HttpCallback wxLoginCallback=new HttpCallback() {
        @Override
        public void onResponse(HttpResponse2 netResultBase, int errType) {
            if (errType == 1) {
                dismissLoading();
                String data= UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToastText(data);
                SunflowerHelper.onErrorEvent(hostActivity , "0900005_09" , "" , "2" , data);
            }else if (errType == 2) {
                dismissLoading();
                String data= UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToastText(data);
                SunflowerHelper.onErrorEvent(hostActivity ,"0900005_09", "" , "2" , data);
            }else {
                requestWxUserInfo();
            }
        }
    };

    /**
     * Each final outcome (timeout, success, failure) dismisses the dialog and stops the task.
     * onWait and onProgress do nothing. A timeout shows the network-exception message, while
     * onFailed shows the timeout message.
     */
    private PollingTask.PollingListener wxUserInfoCallback=new PollingTask.PollingListener() {

        @Override
        public void onWait(int id, long waitTime, PollingTask task) {

        }

        @Override
        public void onTimeout(PollingTask task) {
            dismissLoading();
            cancelWxUserInfoRequest();
            String data= UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToastText(data);
            SunflowerHelper.onErrorEvent(hostActivity , "0900005_09" , "" , "2" , data);
        }

        @Override
        public void onSuccess(BaseResult netResultBase, PollingTask task) {
            dismissLoading();
            cancelWxUserInfoRequest();
            // The cast happens before the success check, so the task must deliver a
            // User_loginResult even on rejection.
            User_loginResult result=(User_loginResult)netResultBase;
            if(netResultBase.requestSuccess()){
                onLoginSuccess(result);
                HashMap<String , String> customMap = new HashMap<>(5);
                customMap.put("login_re" , String.valueOf(fromType));
                SunflowerHelper.onEvent(hostActivity , "0900005_08" , customMap);
            }else{
                showToastText(netResultBase.getMessage());
                SunflowerHelper.onErrorEvent(hostActivity , "0900005_09" , netResultBase.status , "1" , netResultBase.getMessage());
            }
        }

        @Override
        public void onProgress(int id, int current, PollingTask task) {

        }

        @Override
        public void onFailed(BaseResult netResultBase, PollingTask task) {
            dismissLoading();
            cancelWxUserInfoRequest();
            String data= UVoiceApplication.getInstance().getString(R.string.network_timeout);
            showToastText(data);
            SunflowerHelper.onErrorEvent(hostActivity ,"0900005_09", "" , "2" , data);
        }

    };


    /**
     * One watcher is shared by both fields. It reads both fields on every change instead of using
     * s, so either edit refreshes both clear buttons.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           clearPhoneButton.setVisibility(phoneEdit.getText().toString().isEmpty()?View.GONE:View.VISIBLE);
           clearPasswordButton.setVisibility(passwordEdit.getText().toString().isEmpty()?View.GONE:View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Replaces any existing filters on edit with a single LengthInputFilter, built with the bounds
     * 3 and 20 plus the regex below, with its toast turned off.
     */
    public static void applyInputFilter(Context context, EditText edit) {
        LengthInputFilter inputfilter = new LengthInputFilter(edit, context, 3, 20);
        inputfilter.setShowToast(false);
        String reg = "[^[a-zA-Z0-9],.-_!@#$%&*]"; // 自定义要过滤的正则表达式
        inputfilter.setRegexFilter(reg);
        edit.setFilters(new InputFilter[]{inputfilter});
    }

    /***
     * 绑定统计用户信息
     * @param userInfo
     */
    private void bindFlowerUser(UserInfo userInfo) {
        // Copies id, phone, type and nickname into the analytics user entity, then flushes right
        // after binding.
        UserEntity user = new UserEntity();
        user.setuId(userInfo.id);
        user.setUNumber(userInfo.phone);
        user.setUtype(String.valueOf(userInfo.u_type));
        user.setuName(userInfo.nickname);
        FlowerCollector.bindUser(hostActivity.getApplicationContext() , FlowerCollector.UserState.Login , user);
        FlowerCollector.flush(hostActivity.getApplicationContext());
    }

    /**
     * Saves the user before the service work starts and before the host finishes. RESULT_OK tells
     * the caller of the host activity that login succeeded.
     */
    private void onLoginSuccess(User_loginResult result) {
        UserManager.getInstance().saveUserInfo(hostActivity ,result.userInfo);
        bindFlowerUser(result.userInfo);
        UVoiceService.startUserExtInfo(hostActivity);
        UVoiceService.startQueryVideoSynth(hostActivity);
        UVoiceService.startQueryAudioSynth(hostActivity);
        UVoiceService.startUpdateVirtualSpeakers(hostActivity);
        hostActivity.setResult(Activity.RESULT_OK);
        hostActivity.finish();
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int tag) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 match openRegister and openResetPassword.
        if (requestCode == 1) {
            //从注册页返回
            if(null != data && data.getBooleanExtra("login_success" ,false)){
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }else if (resultCode == Activity.RESULT_OK) {
                showToast(R.string.register_success);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            showToast(R.string.resetpassword_success);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The tag is the third argument given to showLoadingDialog: 0 in startLogin, 1 in
        // requestWxLogin.
        switch (((LoadingDialog) dialog).getTag()) {
            case 0:
                cancelLoginRequest();
                break;
            case 1:
                cancelWxLoginRequest();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbtn:
                attemptLogin();
                break;
            case R.id.clear_phone:
                // Setting empty text fires textWatcher, which hides the matching clear button.
                phoneEdit.setText("");
                break;
            case R.id.clear_password:
                passwordEdit.setText("");
                break;
            case R.id.registertips:
                openRegister();
                break;
            case R.id.password_forget:
                openResetPassword();
                break;
            case R.id.clause:
                openProtocol();
                break;
            case R.id.ll_wxlogin:
                // The click event is recorded even when sendWxAuth returns early at a prompt.
                sendWxAuth();
                SunflowerHelper.onEvent(hostActivity , "0900004_01");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_fragment_login, container , false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any polling and removes the receiver so a late broadcast does not start a login
        // after the screen is gone.
        cancelWxUserInfoRequest();
        if(wxReceiver != null){
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(wxReceiver);
        }
        SunflowerHelper.onPageEnd(hostActivity , "0900000_07" , "0900000_06");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before the first use of hostActivity below, such as applyInputFilter and
        // tryLazyLoad.
        if (hostActivity == null) {
            hostActivity = (AnimationActivity) getActivity();
        }
        phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
        phoneEdit.addTextChangedListener(textWatcher);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        passwordEdit.addTextChangedListener(textWatcher);
        wxLoginView = view.findViewById(R.id.ll_wxlogin);
        wxLoginView.setOnClickListener(this);
        clearPhoneButton = (ImageView) view.findViewById(R.id.clear_phone);
        clearPhoneButton.setOnClickListener(this);
        clearPasswordButton = (ImageView) view.findViewById(R.id.clear_password);
        clearPasswordButton.setOnClickListener(this);
        // Only the password field gets the input filter; the phone field is checked only by
        // validatePhone.
        applyInputFilter(hostActivity, passwordEdit);
        loginButton = view.findViewById(R.id.loginbtn);
        registerTips = view.findViewById(R.id.registertips);
        forgetPasswordView = view.findViewById(R.id.password_forget);
        clauseView = (TextView) view.findViewById(R.id.clause);
        // Fills the clause text before its click listener is attached.
        tryLazyLoad();
        clauseView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerTips.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        HashMap<String , String> customMap = new HashMap<>(5);
        customMap.put("login_re" , String.valueOf(fromType));
        SunflowerHelper.onPageStart(hostActivity , "0900000_06" , customMap);
    }

    /**
     * Colours only the agreement title. For an app name "X", clauseText "登录X表示你同意" is 8 characters
     * and fullText is 15, so the span covers indexes 8 to 15.
     */
    private void tryLazyLoad() {
        String appName = hostActivity.getString(R.string.app_name);
        String clauseText = String.format("登录%s表示你同意", appName);
        String fullText = clauseText + String.format("《%s服务协议》", appName);

        SpannableString styledText = new SpannableString(fullText);
        int index = clauseText.length();
        int end = fullText.length();
        styledText.setSpan(new ForegroundColorSpan(hostActivity.getResources().getColor(R.color.client_color)), index, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        clauseView.setText(styledText);
    }

    /**
     * 完成登录
     */
    private void attemptLogin() {
        // Each validator shows its own toast and returns null on failure. The phone is checked
        // first, so at most one toast appears per tap.
        String phoneNum = validatePhone();

        if (StringUtils.isBlank(phoneNum)) {
            return;
        }

        String password = validatePassword();

        if (StringUtils.isBlank(password)) {
            return;
        }
        // The request is sent and the dialog shown before the click event is recorded.
        startLogin(phoneNum, password);
        SunflowerHelper.onEvent(hostActivity , "0900001_01");
    }

    private String validatePhone() {
        // Only the length is checked after trimming. For example, "138 0000 0000" keeps its inner
        // spaces, is 13 characters long and is rejected.
        String phoneNum = phoneEdit.getText().toString().trim();

        if (phoneNum == null || phoneNum.length() != 11) {
            showToast(R.string.please_input_correct_phonenum);
            return null;
        }

        return phoneNum;
    }

    private String validatePassword() {
        String password = passwordEdit.getText().toString().trim();

        // A blank entry gets its own message, separate from the length message.
        if (StringUtils.isBlank(password)) {
            showToast(R.string.please_input_password);
            return null;
        }

        // For example, "abc12" (5 characters after trimming) is rejected.
        if (password.length() < 6) {
            showToast(R.string.please_input_enough_password_login);
            return null;
        }

        return password;
    }

    private void openRegister() {
        Intent intent = new Intent(hostActivity, RegisterActivity.class);
        // Passes fromType to the register screen under the key "fromtype". onActivityResult
        // handles request code 1.
        intent.putExtra("fromtype", fromType);
        launchForResult(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.onEvent(hostActivity , "0900002_01");
    }

    private void openResetPassword() {
        Intent intent = new Intent(hostActivity, ResetPasswordActivity.class);
        launchForResult(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.onEvent(hostActivity , "0900003_01");
    }

    private void startLogin(String phoneNum, String password) {
        // Cancelling first keeps a single request in flight when login is tapped repeatedly.
        cancelLoginRequest();
        loginRequest = new UserLoginRequest(loginCallback, phoneNum, password);
        loginRequest.send(hostActivity);
        // Tag 0 sends a user cancel to cancelLoginRequest.
        showLoadingDialog(true, -1, 0);
    }

    private void cancelLoginRequest() {
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    private void requestWxLogin() {
        // A second authorization broadcast replaces the earlier WeChat login request.
        cancelWxLoginRequest();
        wxLoginRequest = new UserWxLoginRequest(wxLoginCallback, wxCode);
        wxLoginRequest.send(hostActivity);
        // Tag 1 sends a user cancel to cancelWxLoginRequest.
        showLoadingDialog(true, -1, 1);
    }

    private void cancelWxLoginRequest() {
        if (wxLoginRequest != null) {
            wxLoginRequest.cancel();
            wxLoginRequest = null;
        }
    }

    private void cancelWxUserInfoRequest() {
        if (wxUserInfoRequest != null) {
            // Stopping and then nulling makes repeated calls harmless, as in onDestroy after a
            // finished poll.
            wxUserInfoRequest.stop();
            wxUserInfoRequest = null;
        }
    }

    private void requestWxUserInfo() {
        cancelWxUserInfoRequest();
        // Uses the same wxCode that was sent in requestWxLogin.
        wxUserInfoRequest = new UserWxInfoTask(wxCode);
        wxUserInfoRequest.start(hostActivity, wxUserInfoCallback);
    }

    private void sendWxAuth() {
        String weixinAppId = hostActivity.getResources().getString(R.string.share_WEIXIN_APP_ID);
        // The app id comes from a string resource, and the same value is used to create and
        // register the API.
        final IWXAPI api = WXAPIFactory.createWXAPI(hostActivity, weixinAppId, true);
        api.registerApp(weixinAppId);
        // If WeChat is missing, or its supported API level is below the fixed threshold, a prompt
        // is shown and the method returns before any receiver is registered.
        if (!api.isWXAppInstalled()) {
            InstallPrompt.showInstallDialog(hostActivity, hostActivity.getString(R.string.share_weixin_uninstall));
            return;
        } else if (api.getWXAppSupportAPI() < 570425345) {
            InstallPrompt.showInstallDialog(hostActivity, hostActivity.getString(R.string.share_weixin_version_limit));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the code arrives later through the "wx_authorize"
        // broadcast.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
        // 只保留一个授权广播接收器
        if (wxReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(wxReceiver);
        }
        // A fresh receiver is made for each authorization and listens only for the local
        // "wx_authorize" action.
        wxReceiver = new WxAuthReceiver();
        IntentFilter filter = new IntentFilter("wx_authorize");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(wxReceiver, filter);
    }

    /**
     * 打开服务协议
     */
    private void openProtocol() {
        // A non-blank agreement_url from the cached config wins; a null config or blank URL falls
        // back to the protocol_url resource.
        AppBaseConfigResult result = AppCache.getAppBaseConfig();
        String url = hostActivity.getString(R.string.protocol_url);
        if (null != result) {
            url = StringUtils.isNotBlank(result.agreement_url) ? result.agreement_url : url;
        }

        Intent intent = new Intent(hostActivity, CommonH5Activity.class);
        // The chosen URL is passed through H5UrlBuilder before the activity opens it.
        intent.putExtra("link_url", H5UrlBuilder.buildUrl(url, hostActivity));
        intent.putExtra("title", hostActivity.getString(R.string.user_protocol));
        hostActivity.startActivityWithAnim(intent);
    }

    /**
     * Registered only by sendWxAuth. It turns the authorization broadcast into a WeChat login
     * request.
     */
    private class WxAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The code is stored in the field before requestWxLogin reads it. A missing or
                // blank code is stored but starts nothing.
                wxCode = intent.getStringExtra("wx_code");
                if (StringUtils.isNotBlank(wxCode)) {
                    requestWxLogin();
                }
            }
        }
    }
}
