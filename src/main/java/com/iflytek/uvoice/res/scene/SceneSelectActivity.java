/*
 * A titled activity whose page body depends on the intent's scene type, picking a scene-select
 * page or a real-scene page.
 */
package com.iflytek.uvoice.res.scene;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class SceneSelectActivity extends BaseTitleActivity {


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        // A missing extra defaults to 1, so the scene-select page appears unless another type is
        // sent.
        int sceneType = getIntent().getIntExtra("scene type", 1);
        if (sceneType == 1)
            return new SceneSelectPage(this);
        else
            return new RealSceneFragment(this);
    }

    @Override
    protected void onLeftNavClick() {

    }
}
