/*
 * Builds the activity's title page from its launch intent: a TagWorksPage made from the Tag extra,
 * or from a Tag named after the Category extra, together with the "t" string extra.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Category;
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
            Category category = (Category) intent.getSerializableExtra("extra_category");
            // The Tag extra wins; the category is used only when no tag was passed.
            if (tag == null && category != null) {
                tag = new Tag();
                tag.setTagName(category.category_name);
            }
            type = intent.getStringExtra("t");
            if (tag != null)
                return new TagWorksPage(this, tag, type);
        }
        // Without an intent, or with neither extra present, no page is created.
        return null;
    }
}
