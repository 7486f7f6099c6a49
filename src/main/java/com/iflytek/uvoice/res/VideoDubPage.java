/*
 * Sets up the "video dub" screen: it inflates the page layout and places a new VideoTabFragment in
 * the rl_container slot through the activity's support fragment manager. The result, cancel and
 * timeout callbacks are left empty.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;

/**
 * Description: 视频配音
 */
public class VideoDubPage extends AnimationPageBase {

    public VideoDubPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView(){
        View content = View.inflate(activity, R.layout.activity_audiosample, null);
        FragmentManager manager = activity.getSupportFragmentManager();
        VideoTabFragment fragment = new VideoTabFragment();
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the cost of the change being lost if that state is later restored.
        manager.beginTransaction().
                replace(R.id.rl_container, fragment)
                .commitAllowingStateLoss();
        return content;
    }

    @Override
    public CharSequence getTitle(){
        return "视频配音";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    @Override
    public void onTimedOut(LoadingDialog loadingDialog, int i) {
    }
}
