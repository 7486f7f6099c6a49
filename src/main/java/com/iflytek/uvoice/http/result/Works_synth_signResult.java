/*
 * Holds a synthesis signature text and its time stamp, with a check that both are present.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;

public class Works_synth_signResult extends BaseResult {

    public String sign_text;
    
    public String time_stamp;

	/**
	 * False if either value is blank.
	 */
	public boolean valid(){
		return StringUtils.isNotBlank(sign_text)
				&& StringUtils.isNotBlank(time_stamp);
	}
}
