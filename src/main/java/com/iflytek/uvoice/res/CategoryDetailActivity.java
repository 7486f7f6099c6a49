package com.iflytek.uvoice.res;

import android.content.Intent;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;

public class CategoryDetailActivity extends BaseTitleActivity {
    @Override
    protected void onLeftNavClick() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        Tag tag = null;
        String type = null;
        Intent intent = getIntent();
        if (intent != null) {
            tag = (Tag) intent.getSerializableExtra("extra_tag");
            type = intent.getStringExtra("t");
            if (tag != null)
                return new TagWorksPage(this, tag, type);
        }
        return null;
    }
}
