/*
 * Carries the UserInfo parsed from a login reply.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;

/**
 * 用户登录
 */
public class User_loginResult extends BaseResult {

	public UserInfo userInfo;
}
