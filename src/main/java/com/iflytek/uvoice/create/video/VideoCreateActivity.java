/*
 * Builds the video payment page from the launching intent's extras: the template, a preset video
 * path, a price list, a tag and a pre-login flag. All are passed to VideoPayView.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;

public class VideoCreateActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onLeftNavClick() {

	}

	@Override
	protected AnimationPageBase createTitleBar() {
		VideoPayView page = null;
		Intent intent = getIntent();
		if (intent != null) {
			VideoTemplate vt = (VideoTemplate) intent
					.getSerializableExtra("videotemplate");
			String presetVideoUrl = intent.getStringExtra("genvideo_path");
			Video_price_listResult result = (Video_price_listResult) intent
					.getSerializableExtra("priceresult");
			Tag videoProgField = (Tag) intent.getSerializableExtra("video_prog");
			// Defaults to false when the extra is absent.
			boolean isPreLogin = intent.getBooleanExtra("pre_login", false);
			// Only the template and price list are required; the tag and preset path may be null.
			if (vt != null && result != null) {
				page = new VideoPayView(this, vt, videoProgField, result, presetVideoUrl,isPreLogin);
			}
		}
		// Null when there is no intent or either required extra is missing.
		return page;
	}
}
