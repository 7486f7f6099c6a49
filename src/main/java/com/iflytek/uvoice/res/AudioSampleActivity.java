/*
 * Title-bar page that supplies an AudioSampleTab as its title bar through the BaseTitleActivity
 * hooks.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * @ClassName: AudioSampleActivity
 * @Description: 音频配音页（更多音频样例）
 * 
 */
public class AudioSampleActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new AudioSampleTab(this);
    }

    @Override
    protected void onLeftNavClick() {

    }

}
