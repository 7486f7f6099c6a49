/*
 * Replacement for android.support.v4.app.Fragment (support library): a plain fragment driven by the small
 * FragmentManager beside it. It keeps the members the app calls and overrides; no saved-state or back stack.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class Fragment {
	static final int INITIALIZING = 0;
	static final int CREATED = 1;
	static final int ACTIVITY_CREATED = 2;
	static final int STARTED = 3;
	static final int RESUMED = 4;

	int mState = INITIALIZING;
	FragmentActivity mActivity;
	FragmentManager mFragmentManager;
	FragmentManager mChildFragmentManager;
	Fragment mParentFragment;
	int mContainerId;
	ViewGroup mContainer;
	ViewGroup mContainerView; // container handed over directly (pager adapters)
	View mView;
	String mTag;
	Bundle mArguments;
	boolean mAdded;
	boolean mRemoving;
	boolean mDetached;
	boolean mHidden;
	boolean mUserVisibleHint = true;
	boolean mMenuVisible = true;

	public Fragment() {
	}

	public static Fragment instantiate(Context context, String fname) {
		return instantiate(context, fname, null);
	}

	public static Fragment instantiate(Context context, String fname, Bundle args) {
		try {
			Class<?> clazz = context.getClassLoader().loadClass(fname);
			Fragment f = (Fragment) clazz.getConstructor().newInstance();
			if (args != null) {
				args.setClassLoader(f.getClass().getClassLoader());
				f.setArguments(args);
			}
			return f;
		} catch (Exception e) {
			throw new InstantiationException("Unable to instantiate fragment " + fname, e);
		}
	}

	public static class InstantiationException extends RuntimeException {
		public InstantiationException(String msg, Exception cause) {
			super(msg, cause);
		}
	}

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public final Bundle getArguments() {
		return mArguments;
	}

	public final FragmentActivity getActivity() {
		return mActivity;
	}

	public Context getContext() {
		return mActivity;
	}

	public final Resources getResources() {
		if (mActivity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		return mActivity.getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	public final FragmentManager getChildFragmentManager() {
		if (mChildFragmentManager == null) {
			mChildFragmentManager = new FragmentManager(null, this);
		}
		return mChildFragmentManager;
	}

	public final String getTag() {
		return mTag;
	}

	public View getView() {
		return mView;
	}

	public final boolean isAdded() {
		return mActivity != null && mAdded;
	}

	/**
	 * Unlike the library, this leaves out the check that the view is attached to a window, so a
	 * view that is VISIBLE but detached still counts as visible.
	 */
	public final boolean isVisible() {
		return isAdded() && !mHidden && mView != null && mView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only stores the flag; the library also uses a false hint to defer starting the fragment and
	 * starts it when the hint turns true.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		mUserVisibleHint = isVisibleToUser;
	}

	public boolean getUserVisibleHint() {
		return mUserVisibleHint;
	}

	public void setMenuVisibility(boolean menuVisible) {
		mMenuVisible = menuVisible;
	}

	public void onHiddenChanged(boolean hidden) {
	}

	public void startActivity(Intent intent) {
		if (mActivity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		mActivity.startActivityFromFragment(this, intent, -1);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		if (mActivity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		mActivity.startActivityFromFragment(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returns the activity's own inflater, where the library hands out a copy wired to this
	 * fragment's child manager.
	 */
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return mActivity.getLayoutInflater();
	}

	// life cycle, called by the FragmentManager

	public void onAttach(Context context) {
		if (mActivity != null) {
			onAttach((Activity) mActivity);
		}
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
				+ (mContainerId != 0 ? " id=0x" + Integer.toHexString(mContainerId) : "")
				+ (mTag != null ? " " + mTag : "") + "}";
	}
}
