/*
 * Opens a speaker detail page, using either a list of speakers passed in the intent or a single
 * speaker id taken from the launch URI.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Speaker;

import java.util.ArrayList;

/**
 * 音库主播详情接收页面
 *
 */
public class VirtualAnchorDetailActivity extends BaseTitleActivity
{

	@SuppressWarnings("unchecked")
	@Override
	protected AnimationPageBase createTitleBar()
	{
		Intent intent = getIntent();
		ArrayList<Speaker> speakers = (ArrayList<Speaker>) intent.getSerializableExtra("speakers");
		int selectIndex = intent.getIntExtra("index", 0);
		// Without a speakers extra, the id comes from the data URI; if that is also missing,
		// createTitleBar returns null and no page is built.
		if(speakers == null || speakers.isEmpty()){
			Uri uri = getIntent().getData();
			String speakerId = null;
			if(uri != null){
				speakerId = uri.getQueryParameter("id");
				if (speakerId == null) {
					String scheme = uri.getScheme() + "://";
					Uri uri2 = Uri.parse(scheme
							+ "query?"
							+ uri.toString().substring(scheme.length()));
					speakerId = uri2.getQueryParameter("id");
				}
			}
			if(StringUtils.isNotBlank(speakerId)){
				speakers = new ArrayList<Speaker>();
				// Only speaker_no is filled in, and the page gets a one-element list with index 0.
				Speaker speaker = new Speaker();
				speaker.speaker_no = speakerId;
				speakers.add(speaker);
				selectIndex = 0;
			}
			if(speakers == null || speakers.isEmpty())
				return null;
		}
		speakerDetailPage = new SpeakerDetailPage(this, speakers, selectIndex, 
				intent.getBooleanExtra("forselectanchor", false));
		return speakerDetailPage;
	}

	@Override
	protected int getLayoutId()
	{
		return 0;
	}

	@Override
	protected void onLeftNavClick()
	{
	}

	private SpeakerDetailPage speakerDetailPage;
}
