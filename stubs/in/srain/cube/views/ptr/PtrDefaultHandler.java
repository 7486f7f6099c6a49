/*
 * Replacement for ultra-ptr's PtrDefaultHandler (in.srain.cube:ultra-ptr): the content can be pulled down when
 * it cannot scroll further up.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		// A null content view gives false in this stub, unlike ultra-ptr, whose check calls into
		// the view and would throw.
		return content != null && !content.canScrollVertically(-1);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
