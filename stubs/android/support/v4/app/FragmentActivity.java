/*
 * Replacement for android.support.v4.app.FragmentActivity (support library): an Activity that owns one small
 * FragmentManager, passes its life cycle to it and routes activity results back to the fragment that asked.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * Unlike the library, onCreate restores no saved fragments, and the back key pops nothing, because
 * there is no back stack.
 */
public class FragmentActivity extends Activity {
	private final FragmentManager mFragments = new FragmentManager(this, null);
	private final SparseArray<Fragment> mPendingFragmentResults = new SparseArray<Fragment>();
	private int mNextCandidateRequestIndex;
	private boolean mCreated;

	public FragmentManager getSupportFragmentManager() {
		return mFragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragments.dispatchCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mCreated) {
			mCreated = true;
			mFragments.dispatchActivityCreated();
		}
		mFragments.executePendingTransactions();
		mFragments.dispatchStart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mFragments.dispatchResume();
		mFragments.executePendingTransactions();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFragments.dispatchPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mFragments.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragments.dispatchDestroy();
	}

	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		if (requestCode == -1) {
			super.startActivityForResult(intent, -1);
			return;
		}
		if ((requestCode & 0xffff0000) != 0) {
			throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
		}
		while (mPendingFragmentResults.indexOfKey(mNextCandidateRequestIndex) >= 0) {
			mNextCandidateRequestIndex = (mNextCandidateRequestIndex + 1) % 0xfffe;
		}
		int requestIndex = mNextCandidateRequestIndex;
		mPendingFragmentResults.put(requestIndex, fragment);
		mNextCandidateRequestIndex = (mNextCandidateRequestIndex + 1) % 0xfffe;
		super.startActivityForResult(intent, ((requestIndex + 1) << 16) + (requestCode & 0xffff));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int requestIndex = requestCode >> 16;
		if (requestIndex != 0) {
			requestIndex--;
			Fragment fragment = mPendingFragmentResults.get(requestIndex);
			mPendingFragmentResults.remove(requestIndex);
			if (fragment != null) {
				fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
