/*
 * Upgrade check response with the target version, tips text, download url and QR code; the
 * UPGRADE_ constants name the codes that is_need_upgrade carries.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.request.BaseResult;

public class App_upgradeResult extends BaseResult {

	public  static final int UPGRADE_UNNEED = 0;
	public  static final int UPGRADE_FORCE = 1;
	public  static final int UPGRADE_ADVICE = 2;
	public  static final int UPGRADE_CHECK = 3;
	
	public int is_need_upgrade;
	public String target_version_no;
	public String tips;
	public String url;
	public String qr_code;
}
