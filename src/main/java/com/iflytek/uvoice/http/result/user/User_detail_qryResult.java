/*
 * Carries a user detail query result whose user info counts only when present with a non-blank id.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;

public class User_detail_qryResult extends BaseResult {
	
	public UserInfo userInfo;
	

	public boolean isValid() {
		return userInfo != null  && StringUtils.isNotBlank(userInfo.id);
	}
}
