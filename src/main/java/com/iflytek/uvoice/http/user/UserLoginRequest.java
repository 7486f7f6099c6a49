/*
 * Logs a user in by phone number under the command user_login, with a password, a verification
 * code or both. createBody always sends phone, and adds pass_word and valid_code only when their
 * strings are non-empty. UserLoginParser reads the reply into a User_loginResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.user.parser.UserLoginParser;

/**
 * 用户登录：手机号，可带密码或验证码
 *
 */
public class UserLoginRequest extends BaseRequest {

    // 用户手机号码
    private String phone;
    private String passWord;
    private String validCode;

    public UserLoginRequest(HttpCallback l, String phone, String password) {

        // The two-argument form passes an empty verification code, so its body never contains
        // valid_code.
        this(l, phone, password, "");
    }


    public UserLoginRequest(HttpCallback l, String phone, String password, String validCode) {
        super(l, "user_login");
        this.phone = phone;
        this.passWord = password;
        this.validCode = validCode;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("phone", this.phone);
        // isEmpty is called directly on both strings, so neither may be null. For example, a phone
        // with password "" and code "1234" sends phone and valid_code only.
        if (!this.passWord.isEmpty()) {
            params.put("pass_word", this.passWord);
        }
        if (!this.validCode.isEmpty()) {
            params.put("valid_code", validCode);
        }
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new User_loginResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new UserLoginParser();
    }

}
