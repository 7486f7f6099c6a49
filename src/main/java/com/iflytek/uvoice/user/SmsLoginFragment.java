/*
 * Runs a login screen where the user signs in either with a phone number and an SMS code or
 * through WeChat authorization, then stores the account and closes the host activity. Phone login
 * checks both fields, sends a login request and handles the reply in loginCallback. The send-code
 * button fires an SMS request and, on success, starts a 60-second countdown whose timer thread
 * posts each tick to countdownHandler. WeChat login asks the WeChat app for authorization, waits
 * for a local broadcast carrying the code, sends a login request and then polls a user info task
 * whose listener finishes the login. Each request lives in its own field and is cancelled before
 * being replaced, and loading dialogs carry a tag so onCancel can stop the matching request.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.prompt.InstallPrompt;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.user.UserLoginRequest;
import com.iflytek.uvoice.http.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.user.UserWxInfoTask;
import com.iflytek.uvoice.http.user.UserWxLoginRequest;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SmsLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Context for requests, dialogs and analytics; set by the two-argument constructor or, when
     * the fragment was built with the empty constructor, taken from getActivity() in
     * onViewCreated.
     */
    private AnimationActivity hostActivity;
    /**
     * Only reported as the login_re value in analytics maps; stays 0 with the empty constructor.
     */
    private int loginType;

    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private TextView clauseText;
    private View loginButton;
    protected TextView sendCodeButton;
    private View wxLoginView;
    private ImageView clearPhoneButton;

    /**
     * Each of these fields holds at most one running request; the start methods cancel the
     * previous one first, and the cancel methods stop it and set the field to null, so a second
     * cancel does nothing.
     */
    private UserWxLoginRequest wxLoginRequest;
    private UserLoginRequest phoneLoginRequest;
    private UserLoginRequest pendingLoginRequest;
    private UserSendSmsRequest sendSmsRequest;
    private UserWxInfoTask wxUserInfoRequest;
    /**
     * Written by the receiver and read again by fetchWxUserInfo after the WeChat login request
     * answers, so a newer broadcast in between changes the code the polling task uses.
     */
    private String wxCode;
    /**
     * Registered only after an authorization request was sent; unregistered before re-registering
     * and in onDestroy.
     */
    private WxCodeReceiver wxReceiver;

    /**
     * Seconds left in the SMS countdown; reset to 60 in startCountdown and changed only inside
     * runnables posted to countdownHandler.
     */
    private int countdownSeconds = 60;//60秒
    protected Timer countdownTimer;
    private TimerTask countdownTask;
    protected String smsType ="1";

    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * fragment; tickCountdown uses it to update the button from outside the Timer thread.
     */
    protected final Handler countdownHandler = new Handler();//定义一个handler

    private class WxCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a non-blank wx_code extra are ignored, so a missing or empty code
            // never starts a login.
            if (intent != null) {
                wxCode = intent.getStringExtra("wx_code");
                if (StringUtils.isNotBlank(wxCode)) {
                    startWxLogin();
                }
            }
        }
    }

    /**
     * Used when the framework recreates the fragment; hostActivity is then filled in onViewCreated
     * and loginType stays 0.
     */
    public SmsLoginFragment() {
    }

    public SmsLoginFragment(AnimationActivity hostActivity,int loginType){
        this.hostActivity = hostActivity;
        this.loginType = loginType;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Clearing the phone field also triggers the text watcher, which
        // hides the clear button and disables login.
        switch (view.getId()) {
            case R.id.loginbtn:
                onLoginClick();
                break;
            case R.id.ll_wxlogin:
                startWxAuth();
                SunflowerHelper.onEvent(hostActivity,"0900004_01");
                break;
            case R.id.clause:
                openUserProtocol();
                break;
            case R.id.sendsmscode:
                onSendCodeClick();
                break;
            case R.id.clear_phone:
                phoneEdit.setText("");
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sms_fragment_login, container, false);
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int tag) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running WeChat user info polling before the fragment goes away.
        cancelWxUserInfo();
        if (wxReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(wxReceiver);
        }

        SunflowerHelper.onPageEnd(hostActivity, "0900000_07", "0900000_06");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The tag is the third argument given to showLoadingDialog: 0 for phone login, 1 for
        // WeChat login; other tags match no case here.
        int tag = ((LoadingDialog) dialog).getTag();
        switch (tag) {
            case 0:
                cancelPhoneLogin();
                break;
            case 1:
                cancelWxLogin();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Recovers the host when the empty constructor was used; this must come before the calls
        // below that use hostActivity.
        if (hostActivity == null) {
            hostActivity = (AnimationActivity) getActivity();
        }

        loginButton = view.findViewById(R.id.loginbtn);
        loginButton.setOnClickListener(this);
        phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
        // The same watcher is attached to both fields, so an edit in either re-evaluates whether
        // login is enabled.
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        smsCodeEdit = (EditText) view.findViewById(R.id.smscode_edit);
        smsCodeEdit.addTextChangedListener(phoneTextWatcher);
        wxLoginView = view.findViewById(R.id.ll_wxlogin);
        wxLoginView.setOnClickListener(this);
        //发送短信验证码
        sendCodeButton = (TextView)view.findViewById(R.id.sendsmscode);
        sendCodeButton.setOnClickListener(this);
        clearPhoneButton = (ImageView) view.findViewById(R.id.clear_phone);
        clearPhoneButton.setOnClickListener(this);

        clauseText = (TextView) view.findViewById(R.id.clause);

        // Needs clauseText assigned above, since it writes the styled text into it.
        updateAgreementText();

        clauseText.setOnClickListener(this);

        HashMap<String, String> map = new HashMap<>(5);
        map.put("login_re",String.valueOf(loginType));
        // 页面打点
        SunflowerHelper.onPageStart(hostActivity, "0900000_06", map);
    }

    /**
     * Copies id, phone, user type and nickname into the analytics user record, binds it with the
     * Login state and then calls flush.
     */
    private void bindFlowerUser(UserInfo userInfo){
        UserEntity userEntity = new UserEntity();
        userEntity.setuId(userInfo.id);
        userEntity.setUNumber(userInfo.phone);
        userEntity.setUtype(String.valueOf(userInfo.u_type));
        userEntity.setuName(userInfo.nickname);

        FlowerCollector.bindUser(hostActivity.getApplicationContext(), FlowerCollector.UserState.Login, userEntity);
        FlowerCollector.flush(hostActivity.getApplicationContext());
    }

    /**
     * Shared by phone and WeChat login once the server reports success. It stores the user, binds
     * analytics and starts four background service jobs; only then does it set RESULT_OK and
     * finish the host, so every earlier call still sees a live activity.
     */
    private void onLoginSuccess(User_loginResult result) {
        // 记住登录用户信息
        UserManager.getInstance().saveUserInfo(hostActivity, result.userInfo);

        //bind flower user
        bindFlowerUser(result.userInfo);

        UVoiceService.startUserExtInfo(hostActivity);

        UVoiceService.startQueryVideoSynth(hostActivity);

        UVoiceService.startQueryAudioSynth(hostActivity);

        UVoiceService.startUpdateVirtualSpeakers(hostActivity);

        // 退出登录页面
        hostActivity.setResult(Activity.RESULT_OK);
        hostActivity.finish();
    }

    /**
     * Handles the phone login reply. errortype 1 and 2 show the network error and timeout strings;
     * any other value is treated as a server answer and cast to User_loginResult, whose
     * requestSuccess chooses between finishing the login and showing the server message.
     */
    private HttpCallback loginCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 result, int errortype) {
            dismissLoading();
            if (errortype == 1) {
                String errorMsg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToastText(errorMsg);
                SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", "", "2", errorMsg);
            } else if (errortype == 2) {
                // 连接超时
                String errorMsg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToastText(errorMsg);
                SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", "", "2", errorMsg);
            } else {
                User_loginResult asyncRet = (User_loginResult) result;
                if (asyncRet.requestSuccess()) {
                    HashMap<String, String> map = new HashMap<>(5);
                    map.put("login_re",String.valueOf(loginType));
                    SunflowerHelper.onEvent(hostActivity,"0900005_08",map);

                    onLoginSuccess(asyncRet);
                } else {
                    showToastText(asyncRet.getMessage());
                    // Server failures report the server status with kind 1; the network failures
                    // above report an empty status with kind 2.
                    SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", asyncRet.status, "1", asyncRet.getMessage());
                    // 其他错误
                }
            }
        }
    };

    /**
     * Answers the WeChat login request sent in startWxLogin. The dialog is dismissed only on
     * network error or timeout; for any other reply the result is not examined, and the flow moves
     * on to polling the WeChat user info, leaving the dialog up until wxLoginCallback closes it.
     */
    private HttpCallback smsCodeCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 result, int errortype) {
            if (errortype == 1 || errortype == 2) {
                dismissLoading();
            }
            if (errortype == 1) {
                String errorMsg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToastText(errorMsg);
                SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", "", "2", errorMsg);
            } else if (errortype == 2) {
                // 连接超时
                String errorMsg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToastText(errorMsg);
                SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", "", "2", errorMsg);
            } else {
                fetchWxUserInfo();
            }
        }
    };

    /**
     * Listener for the polling task started in fetchWxUserInfo; progress and wait updates are
     * ignored, and every final outcome dismisses the dialog and drops the task before reacting.
     */
    private PollingTask.PollingListener wxLoginCallback = new PollingTask.PollingListener() {

        @Override
        public void onProgress(int progress, int max, PollingTask task) {
        }

        @Override
        public void onWait(int timeoutSec, long waitTimeMs, PollingTask task) {
        }

        @Override
        public void onFailed(BaseResult backData, PollingTask task) {
            dismissLoading();
            cancelWxUserInfo();
            String errorMsg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
            showToastText(errorMsg);
            SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", "", "2", errorMsg);
        }

        @Override
        public void onTimeout(PollingTask task) {
            dismissLoading();
            cancelWxUserInfo();
            String errorMsg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToastText(errorMsg);
            SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", "", "2", errorMsg);
        }

        @Override
        public void onSuccess(BaseResult backData, PollingTask task) {
            dismissLoading();
            cancelWxUserInfo();
            // On success the login finishes first and the analytics event is logged after it, the
            // reverse of the order in loginCallback.
            User_loginResult asyncRet = (User_loginResult) backData;
            if (backData.requestSuccess()) {
                onLoginSuccess(asyncRet);
                HashMap<String, String> map = new HashMap<>(5);
                map.put("login_re",String.valueOf(loginType));
                SunflowerHelper.onEvent(hostActivity,"0900005_08",map);
            } else {
                showToastText(backData.getMessage());
                SunflowerHelper.onErrorEvent(hostActivity, "0900005_09", backData.status, "1", backData.getMessage());
                //其他错误
            }
        }
    };

    /**
     * Cancels any earlier phone login before sending, then shows a dialog tagged 0 so onCancel can
     * stop this request.
     */
    private void startPhoneLogin(String phone, String passwd) {
        cancelPhoneLogin();
        phoneLoginRequest = new UserLoginRequest(loginCallback, phone, "", passwd);
        phoneLoginRequest.send(hostActivity);
        showLoadingDialog(true, -1, 0);
    }

    private HttpCallback sendSmsCallback = new HttpCallback() {
        /**
         * 发送短信验证码的返回
         * @param result 请求数据结果
         * @param error 请求错误
         */
        @Override
        public void onResponse(HttpResponse2 result, int error) {
            // Network error and timeout only show a toast and leave the countdown untouched. A
            // server success starts the countdown; a server failure shows its message and calls
            // resetCountdown, which works even with no countdown running because it null-checks
            // the task and timer.
            dismissLoading();
            if (error == 1) {
                showToast(R.string.network_exception_retry_later);
                return;
            } else if (error == 2) {
                showToast(R.string.network_timeout);
                return;
            }
            BaseResult baseResult = (BaseResult) result;
            if (baseResult.requestSuccess()) {
                showToast(R.string.sendsmscode_success);
                startCountdown();
            } else {
                showToastText(baseResult.getMessage());
                resetCountdown();
            }
        }
    };

    /**
     * onTextChanged reads both fields instead of s, since one watcher serves both. The clear
     * button shows while the phone field has text, and login is enabled only when both fields are
     * non-empty; whitespace counts as text here, while onLoginClick trims it.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearPhoneButton.setVisibility(phoneEdit.getText().toString().isEmpty()?View.GONE:View.VISIBLE);
            if (phoneEdit.getText().toString().isEmpty() ||smsCodeEdit.getText().toString().isEmpty()){
                loginButton.setEnabled(false);
            }else {
                loginButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void onSendCodeClick(){
        //获取验证码
        String phone = getPhoneText();
        // getPhoneText already showed the error toast when it returns null, so nothing is sent or
        // tracked for an invalid number.
        if (phone != null) {
            sendSmsCode(phone);
            trackSendCodeClick(phone);
        }
    }

    private void sendSmsCode(String phoneNum){
        cancelSendSms();
        // smsType is protected, so a subclass can change the type sent with the request; the
        // dialog is tagged 2.
        sendSmsRequest = new UserSendSmsRequest(sendSmsCallback,phoneNum,smsType);
        sendSmsRequest.send(hostActivity);
        showLoadingDialog(true, -1, 2);
    }

    /**
     * 更新登陆协议
     */
    private void updateAgreementText(){
        String name = hostActivity.getString(R.string.app_name);
        String text = String.format("登录%s表示你同意",name);
        String clauseAgreement = text + String.format("《%s服务协议》", name);
        SpannableString sp2 = new SpannableString(clauseAgreement);
        // Colors only the bracketed agreement title, because the span starts where the lead text
        // ends. For a one-character app name the lead text is 8 characters and the title 7, so the
        // span covers indexes 8 to 15.
        sp2.setSpan(new ForegroundColorSpan(hostActivity.getResources().getColor(R.color.client_color)), text.length(), clauseAgreement.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        clauseText.setText(sp2);
    }

    /**
     * Logs a fixed click event; the number is not included in it.
     */
    public void trackSendCodeClick(String phoneNum){

        SunflowerHelper.onEvent(hostActivity,"0901001_01");
    }

    /**
     * Validation stops at the first failing field, each check showing its own toast, and the
     * analytics event is logged only after the request is sent.
     */
    private void onLoginClick() {
        String phone = getPhoneText();
        if (StringUtils.isBlank((CharSequence) phone)) {
            return;
        }
        String passwd = tryLazyLoad();
        if (StringUtils.isBlank((CharSequence) passwd)) {
            return;
        }
        startPhoneLogin(phone, passwd);
        SunflowerHelper.onEvent(hostActivity,"0901002_01");
    }

    private void cancelPhoneLogin() {
        if (phoneLoginRequest != null) {
            phoneLoginRequest.cancel();
            phoneLoginRequest = null;
        }
    }

    private void cancelSendSms(){
        if (sendSmsRequest != null){
            sendSmsRequest.cancel();
            sendSmsRequest = null;
        }
    }

    private void startWxLogin() {
        cancelWxLogin();
        wxLoginRequest = new UserWxLoginRequest(smsCodeCallback, wxCode);
        wxLoginRequest.send(hostActivity);
        showLoadingDialog(true, -1, 1);
    }

    private void cancelWxLogin() {
        if (wxLoginRequest != null) {
            wxLoginRequest.cancel();
            wxLoginRequest = null;
        }
    }

    /**
     * Checks that WeChat is installed and that its supported API level is at least the fixed
     * minimum, showing an install prompt and returning otherwise. Only then does it send the
     * authorization request and register the receiver that waits for the code.
     */
    private void startWxAuth() {
        String weChatAppId = hostActivity.getResources().getString(R.string.share_WEIXIN_APP_ID);
        IWXAPI api = WXAPIFactory.createWXAPI(hostActivity, weChatAppId, true);
        api.registerApp(weChatAppId);
        if (!api.isWXAppInstalled()) {
            InstallPrompt.showInstallDialog(hostActivity, hostActivity.getString(R.string.share_weixin_uninstall));
            return;
        }
        if (api.getWXAppSupportAPI() < 570425345) {
            InstallPrompt.showInstallDialog(hostActivity, hostActivity.getString(R.string.share_weixin_version_limit));
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);

        // Register wexin auth code receiver
        if (wxReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(wxReceiver);
        }
        wxReceiver = new WxCodeReceiver();
        IntentFilter filter = new IntentFilter("wx_authorize");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(wxReceiver, filter);
    }

    /**
     * Stops any earlier task before starting a new one for the current wxCode, reporting to
     * wxLoginCallback.
     */
    private void fetchWxUserInfo() {
        cancelWxUserInfo();
        wxUserInfoRequest = new UserWxInfoTask(wxCode);
        wxUserInfoRequest.start(hostActivity, wxLoginCallback);
    }

    private void cancelWxUserInfo() {
        if (wxUserInfoRequest != null) {
            wxUserInfoRequest.stop();
            wxUserInfoRequest = null;
        }
    }

    /**
     * Returns the trimmed number only when it is exactly 11 characters; the characters themselves
     * are not checked. A 10-character entry shows the error toast and returns null.
     */
    private String getPhoneText() {
        String phone = phoneEdit.getText().toString().trim();
        if (phone == null || phone.length() != 11) {
            showToast(R.string.please_input_correct_phonenum);
            return null;
        }
        return phone;
    }

    /**
     * The bundled protocol URL is the default, and a non-blank agreement_url from the cached app
     * config replaces it; the URL goes through H5UrlBuilder before the page opens.
     */
    private void openUserProtocol() {
        AppBaseConfigResult config = AppCache.getAppBaseConfig();
        String clauseUrl = hostActivity.getString(R.string.protocol_url);
        if(config != null && StringUtils.isNotBlank(config.agreement_url)){
            clauseUrl = config.agreement_url;
        }
        Intent intent = new Intent(hostActivity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlBuilder.buildUrl(clauseUrl,hostActivity));
        intent.putExtra("title", hostActivity.getString(R.string.user_protocol));
        hostActivity.startActivityWithAnim(intent);
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(){
        // Clears any code typed before, and makes the button unclickable so no new request can be
        // sent while counting.
        smsCodeEdit.setText("");
        //倒计时中按钮不可点击
        sendCodeButton.setClickable(false);
        countdownSeconds = 60;
        //创建定时器
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                tickCountdown();
            }
        };
        // Delay 0 and period 1000 ms: the first tick shows 60s at once, and the 61st, about 60
        // seconds later, finds the count at 0 and resets.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Restores the resend label and clickability, then cancels the task and timer. A cancelled
     * Timer cannot schedule again, which is why startCountdown builds a new one each time.
     */
    private void resetCountdown(){
        sendCodeButton.setText("重新获取");
        sendCodeButton.setClickable(true);
        if (countdownTask != null){
            countdownTask.cancel();
        }
        if (countdownTimer != null){
            countdownTimer.cancel();
        }
    }

    /**
     * Runs on the Timer thread, so it only posts work to countdownHandler. Each posted run shows
     * the current value and then decrements it, so starting from 60 the button shows 60s, 59s and
     * so on down to 1s; the run after that finds 0 and resets.
     */
    private void tickCountdown() {
        // 需要做的事:发送消息
        countdownHandler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0){
                    sendCodeButton.setText(String.format("%ss", String.valueOf(countdownSeconds)));
                    countdownSeconds--;
                }else if (countdownSeconds == 0){
                    resetCountdown();
                }
            }
        });
    }

    /**
     * Returns the trimmed SMS code, or null after a toast when it is blank; it is protected, so
     * subclasses may override it.
     */
    protected String tryLazyLoad() {
        String retStr = smsCodeEdit.getText().toString().trim();
        if (StringUtils.isBlank((CharSequence) retStr)) {
            showToast(R.string.please_input_correct_randomcode);
            return null;
        }
        return retStr;
    }
}
