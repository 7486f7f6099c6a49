/*
 * Hosts a SampleFragment for the Prog taken from the intent extra "prog", passing it on as the
 * fragment argument and showing its prog_name as the title. getTitleText depends on createFragment
 * having stored prog first. Going back also stops the fragment's playback.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.domain.bean.Prog;

public class SampleActivity extends BaseTitleFragmentActivity {

    private Prog prog;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        Bundle bundle = null;
        SampleFragment sampleFragment = null;
        // No fragment is built when the extra is missing, and the title then falls back to an
        // empty string.
        prog = (Prog) intent.getSerializableExtra("prog");
        if (prog != null) {
            bundle = new Bundle();
            bundle.putSerializable("prog", prog);
            sampleFragment = new SampleFragment();
            sampleFragment.setArguments(bundle);
        }
        return sampleFragment;
    }

    @Override
    public String getTitleText() {
        return prog != null ? prog.prog_name : "";
    }

    @Override
    public void onGoBack() {
        super.onGoBack();
        if (fragment != null) {
            // The cast relies on the hosted fragment being the SampleFragment made in
            // createFragment.
            SampleFragment sampleFragment = (SampleFragment) fragment;
            sampleFragment.stopPlayback();
        }
    }
}
