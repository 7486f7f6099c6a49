package com.iflytek.uvoice.create;

import android.content.Intent;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;

/**
 * 选择背景音乐<br>
 * <p/>
 * <b>入参</b>
 * 1. tag: Tag 样例标签 <br>
 * 2. category: Tag 上次选择的背景音乐分类 <br>
 * 3. from_type: int 1 选择背景音乐
 * <p/>
 * <b>返回</b> bgmusic: BgMusic, category: Tag
 */
public class BgMusicSelectActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected AnimationPageBase createTitleBar() {
		Intent intent = getIntent();
		return new BgMusicSelectViewEntity(this, (Tag) intent.getSerializableExtra("tag"),
				(Tag) intent.getSerializableExtra("category"), intent.getIntExtra("from_type", 1));
	}

	@Override
	protected void onLeftNavClick() {
	}
}
