/*
 * Replacement for ultra-ptr's PtrHandler (in.srain.cube:ultra-ptr), which the callers name as written here.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
