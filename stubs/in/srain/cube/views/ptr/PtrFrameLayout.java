/*
 * Replacement for ultra-ptr's PtrFrameLayout (in.srain.cube:ultra-ptr). The callers use its obfuscated names:
 * a(boolean) = disableWhenHorizontalMove, c() = isRefreshing, d() = refreshComplete, e() = autoRefresh.
 * e() starts a refresh at once and calls the handler's onRefreshBegin; a downward pull of the content (when the
 * handler allows it) does the same on release. There is no header animation.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
	private static final byte PTR_STATUS_INIT = 1;
	private static final byte PTR_STATUS_LOADING = 3;

	private byte mStatus = PTR_STATUS_INIT;
	private PtrHandler mPtrHandler;
	private boolean mKeepHeaderWhenRefresh = true;
	private boolean mDisableWhenHorizontalMove;
	private Object mLastUpdateTimeRelateObject;
	private float mDownX;
	private float mDownY;
	private boolean mPulling;

	public PtrFrameLayout(Context context) {
		super(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
		// Stored but never read, like the last-update object below, since no header is drawn.
		mKeepHeaderWhenRefresh = keepOrNot;
	}

	public void setLastUpdateTimeRelateObject(Object object) {
		mLastUpdateTimeRelateObject = object;
	}

	/** disableWhenHorizontalMove */
	public void a(boolean disable) {
		mDisableWhenHorizontalMove = disable;
	}

	/** isRefreshing */
	public boolean c() {
		return mStatus == PTR_STATUS_LOADING;
	}

	/** refreshComplete */
	public final void d() {
		mStatus = PTR_STATUS_INIT;
	}

	/** autoRefresh */
	public void e() {
		if (mStatus != PTR_STATUS_INIT) {
			return;
		}
		mStatus = PTR_STATUS_LOADING;
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	public View getContentView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			boolean horizontal = mDisableWhenHorizontalMove && Math.abs(dx) > Math.abs(dy);
			// The handler gets a null header, and the pull threshold is a fixed 60 dp rather than
			// the library's header-height-based offset. The content is never moved or intercepted.
			mPulling = !horizontal && dy > getOffsetToRefresh() && mStatus == PTR_STATUS_INIT
					&& mPtrHandler != null && mPtrHandler.checkCanDoRefresh(this, getContentView(), null);
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				e();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private float getOffsetToRefresh() {
		return 60 * getResources().getDisplayMetrics().density;
	}
}
