/*
 * Response carrying a single user draft.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.request.BaseResult;

public class User_drafts_qryResult extends BaseResult
{
	public UserDrafts userDrafts;
}
