/*
 * Anchor tab fragment for virtual speakers: it reuses the base tab's loading and adapter flow,
 * takes its cached list from AppCache, and records analytics events as the tab is shown, hidden or
 * lazily loaded. It also clears and reloads its speaker list when the signed-in user id differs
 * from the one saved in preferences.
 */
package com.iflytek.uvoice.res;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.iflytek.common.util.PrefsUtils;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

public class VirtualAnchorTabFragment extends BaseAnchorTabFragment
{
	@Override
	protected void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		if(visible){
			onFragmentShow();
			// 音库打点
			SunflowerHelper.onEvent(activity, "0701000_06");
			// When canLazyLoad() returns true, the saved-user check runs each time the tab becomes
			// visible.
			if(canLazyLoad()){
				this.inflateEmptyView();
			}
		}else{
			onFragmentHide();
            SunflowerHelper.onPageEnd(activity, "0701000_07", "0701000_06" );
		}
	}

	@Override
	public int getTabType(){
		return 1;
	}

	@Override
	public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers){
		return new VirtualAnchorAdapter(activity, speakers, this, true);
	}

	@Override
	protected void onLazyLoad(){
		super.onLazyLoad();
		// 音库打点
        SunflowerHelper.onEvent(activity, "0701000_06" );
	}
	
	@Override
	public SpeakersQryByCategResult getCachedSpeakers(){
		return AppCache.getVirtualAnchorList();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 不显示提示
	    this.tipsView.setVisibility(View.GONE);
	}
	
	public void inflateEmptyView(){
		// Returns early without an activity, since the preferences lookup needs it as the context.
		if(activity == null)
			return;
        final String SP_NAME_FOR_DUBBING = "virtualspeakers_userid";
        final String SP_KEY_FOR_DUBBING = "vst_userid";
        final SharedPreferences prefs =
            PrefsUtils.getSharedPreferences(activity, SP_NAME_FOR_DUBBING);
        String userId = prefs.getString(SP_KEY_FOR_DUBBING, null);
        String currentUserId = UserManager.getInstance().getUserId();
        // Both ids null counts as unchanged; a saved id paired with a null or different current id
        // counts as changed, e.g. saved "a" and current "b" gives true.
        boolean isChange = (userId == null && currentUserId != null)
        		|| (userId != null && !userId.equals(currentUserId));
        if(isChange){
            //需要重新加载数据
            resetState();
            speakerResult = null;
            showSpeakers((ArrayList<Speaker>)null);
            refreshDelayed();
        }
	}
}
