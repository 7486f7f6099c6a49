/*
 * Opens a work's detail page as the title bar of a titled activity, taking the work from the
 * "works" intent extra or, failing that, building a stub work from an id in the launch URI. The
 * layout id depends on a share-support string resource, and the right nav label is set to the
 * share text after the base onCreate has run.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Works;

public class WorksPlayActivity extends BaseTitleActivity{	
    public static boolean isShareSupported(Context context){
    	String supportShare = context.getString(R.string.support_share);
		return "1".equals(supportShare);
    }
    
	@Override
	protected int getLayoutId() {
        if(isShareSupported(this)){
        	return 2;
        }
		return 0;
	}
	
	@Override
	protected AnimationPageBase createTitleBar() {
		BaseWorks publishWorks = (BaseWorks)getIntent().getSerializableExtra("works");
		if(publishWorks == null){
			Uri uri = getIntent().getData();
			String workId = null;
			if(uri != null){
				workId = uri.getQueryParameter("id");
				if (workId == null) {
					String scheme = uri.getScheme() + "://";
					Uri uri2 = Uri.parse(scheme
							+ "query?"
							+ uri.toString().substring(scheme.length()));
					workId = uri2.getQueryParameter("id");
				}
			}
			Log.d("dev01", "workId:" + workId);
			if(StringUtils.isNotBlank(workId)){
				publishWorks = new Works();
				((Works) publishWorks).works_id = workId;
				// Only the id is known here, so the stub is marked as lacking its full info.
				publishWorks.mHasInfo = false;
			}
			// With neither an extra nor a non-blank id, no detail page is created and null is
			// returned.
			if(publishWorks == null)
				return null;
		}
    	worksView = new WorksDetailPage(this, publishWorks, null);
		return worksView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightNavLabel.setText(getString(R.string.work_menu_share));
	}

	private WorksDetailPage worksView;

	@Override
	protected void onLeftNavClick() {
		worksView.onShareClick();
	}
}
