/*
 * Carries the UserInfo parsed from a registration reply.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;

/**
 * 用户注册
 */
public class User_registerResult extends BaseResult {

	public UserInfo userInfo;
}
