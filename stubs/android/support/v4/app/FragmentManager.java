/*
 * Replacement for android.support.v4.app.FragmentManager (support library): a small fragment manager that runs
 * add/replace/remove/show/hide (and the pager adapters' attach/detach), creates each fragment's view into its
 * container (looked up in the activity's view, or in the parent fragment's view for a child manager) and passes
 * the host's life cycle down to its fragments and their child managers. commit() runs on the main looper, as the
 * library does; commitNow() and executePendingTransactions() run at once. No back stack, no saved state.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
	private final FragmentActivity mHostActivity;
	private final Fragment mParent;
	final ArrayList<Fragment> mActive = new ArrayList<Fragment>();
	final ArrayList<Fragment> mAdded = new ArrayList<Fragment>();
	private final ArrayList<FragmentTransaction> mPending = new ArrayList<FragmentTransaction>();
	int mCurState = Fragment.INITIALIZING;
	private boolean mDestroyed;
	private boolean mExecScheduled;
	private Handler mHandler;
	private final Runnable mExecCommit = new Runnable() {
		@Override
		public void run() {
			mExecScheduled = false;
			executePendingTransactions();
		}
	};

	FragmentManager(FragmentActivity activity, Fragment parent) {
		mHostActivity = activity;
		mParent = parent;
		if (parent != null) {
			mCurState = parent.mState;
		}
	}

	FragmentActivity getHostActivity() {
		return mParent != null ? mParent.mActivity : mHostActivity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public Fragment findFragmentByTag(String tag) {
		if (tag == null) {
			return null;
		}
		for (int i = mAdded.size() - 1; i >= 0; i--) {
			Fragment f = mAdded.get(i);
			if (tag.equals(f.mTag)) {
				return f;
			}
		}
		for (int i = mActive.size() - 1; i >= 0; i--) {
			Fragment f = mActive.get(i);
			if (tag.equals(f.mTag)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Unlike the library, there is no main-thread check and no guard against running again from
	 * inside a transaction; the library throws IllegalStateException in both cases.
	 */
	public boolean executePendingTransactions() {
		boolean didSomething = false;
		while (!mPending.isEmpty()) {
			FragmentTransaction t = mPending.remove(0);
			if (!mDestroyed) {
				t.run();
				didSomething = true;
			}
		}
		return didSomething;
	}

	/**
	 * After destroy, every commit is dropped silently; the library throws IllegalStateException
	 * unless state loss is allowed, and it also rejects commits after onSaveInstanceState, which
	 * this stub does not track.
	 */
	void enqueue(FragmentTransaction t) {
		if (mDestroyed) {
			return;
		}
		mPending.add(t);
		if (!mExecScheduled) {
			mExecScheduled = true;
			if (mHandler == null) {
				mHandler = new Handler(Looper.getMainLooper());
			}
			mHandler.post(mExecCommit);
		}
	}

	// operations run by FragmentTransaction

	void addFragment(Fragment f, String tag, int containerId, ViewGroup containerView) {
		if (mAdded.contains(f)) {
			throw new IllegalStateException("Fragment already added: " + f);
		}
		if (f.mFragmentManager != null && f.mFragmentManager != this) {
			throw new IllegalStateException("Fragment " + f + " is already added to another FragmentManager");
		}
		if (tag != null) {
			if (f.mTag != null && !tag.equals(f.mTag)) {
				throw new IllegalStateException("Can't change tag of fragment " + f + ": was " + f.mTag + " now " + tag);
			}
			f.mTag = tag;
		}
		if (containerId != 0) {
			if (f.mContainerId != 0 && f.mContainerId != containerId) {
				throw new IllegalStateException("Can't change container ID of fragment " + f);
			}
			f.mContainerId = containerId;
		}
		f.mContainerView = containerView;
		if (!mActive.contains(f)) {
			mActive.add(f);
		}
		f.mFragmentManager = this;
		f.mParentFragment = mParent;
		f.mAdded = true;
		f.mRemoving = false;
		f.mDetached = false;
		mAdded.add(f);
		moveToState(f, mCurState);
	}

	void replaceFragment(int containerId, Fragment f, String tag, ViewGroup containerView) {
		for (Fragment old : new ArrayList<Fragment>(mAdded)) {
			if (old != f && old.mContainerId == containerId) {
				removeFragment(old);
			}
		}
		if (!mAdded.contains(f)) {
			addFragment(f, tag, containerId, containerView);
		}
	}

	void removeFragment(Fragment f) {
		if (f.mFragmentManager != this) {
			return;
		}
		mAdded.remove(f);
		f.mAdded = false;
		f.mRemoving = true;
		moveToState(f, Fragment.INITIALIZING);
		mActive.remove(f);
		f.mFragmentManager = null;
		f.mParentFragment = null;
		f.mContainerView = null;
		f.mContainerId = 0;
		f.mTag = null;
	}

	void detachFragment(Fragment f) {
		if (f.mDetached) {
			return;
		}
		f.mDetached = true;
		if (f.mAdded) {
			mAdded.remove(f);
			f.mAdded = false;
		}
		moveToState(f, Math.min(Fragment.CREATED, mCurState));
	}

	void attachFragment(Fragment f) {
		if (!f.mDetached) {
			return;
		}
		f.mDetached = false;
		if (!f.mAdded) {
			mAdded.add(f);
			f.mAdded = true;
		}
		moveToState(f, mCurState);
	}

	void hideFragment(Fragment f) {
		if (!f.mHidden) {
			f.mHidden = true;
			if (f.mView != null) {
				f.mView.setVisibility(View.GONE);
			}
			f.onHiddenChanged(true);
		}
	}

	void showFragment(Fragment f) {
		if (f.mHidden) {
			f.mHidden = false;
			if (f.mView != null) {
				f.mView.setVisibility(View.VISIBLE);
			}
			f.onHiddenChanged(false);
		}
	}

	// life cycle

	private ViewGroup findContainer(Fragment f) {
		if (f.mContainerView != null) {
			return f.mContainerView;
		}
		if (f.mContainerId == 0) {
			return null;
		}
		View v = null;
		if (mParent != null) {
			if (mParent.mView != null) {
				v = mParent.mView.findViewById(f.mContainerId);
			}
		} else if (mHostActivity != null) {
			v = mHostActivity.findViewById(f.mContainerId);
		}
		if (!(v instanceof ViewGroup)) {
			throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
					+ " for fragment " + f);
		}
		return (ViewGroup) v;
	}

	/**
	 * Callbacks always get a null saved state. No check is made that overrides called super, where
	 * the library throws SuperNotCalledException, and onCreateAnimation is never consulted, so no
	 * transition plays.
	 */
	void moveToState(Fragment f, int newState) {
		if ((!f.mAdded || f.mDetached) && newState > Fragment.CREATED) {
			newState = Fragment.CREATED;
		}
		while (f.mState < newState) {
			switch (f.mState) {
			case Fragment.INITIALIZING:
				f.mActivity = getHostActivity();
				f.mFragmentManager = this;
				f.mParentFragment = mParent;
				f.onAttach((Context) f.mActivity);
				f.mState = Fragment.CREATED;
				f.onCreate(null);
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.CREATED);
				}
				break;
			case Fragment.CREATED: {
				ViewGroup container = findContainer(f);
				f.mContainer = container;
				View view = f.onCreateView(f.getLayoutInflater(null), container, null);
				f.mView = view;
				if (view != null) {
					if (container != null && view.getParent() == null) {
						container.addView(view);
					}
					if (f.mHidden) {
						view.setVisibility(View.GONE);
					}
					f.onViewCreated(view, null);
				}
				f.mState = Fragment.ACTIVITY_CREATED;
				f.onActivityCreated(null);
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.ACTIVITY_CREATED);
				}
				break;
			}
			case Fragment.ACTIVITY_CREATED:
				f.mState = Fragment.STARTED;
				f.onStart();
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.STARTED);
				}
				break;
			case Fragment.STARTED:
				f.mState = Fragment.RESUMED;
				f.onResume();
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.RESUMED);
				}
				break;
			default:
				return;
			}
		}
		while (f.mState > newState) {
			switch (f.mState) {
			case Fragment.RESUMED:
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.STARTED);
				}
				f.onPause();
				f.mState = Fragment.STARTED;
				break;
			case Fragment.STARTED:
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.ACTIVITY_CREATED);
				}
				f.onStop();
				f.mState = Fragment.ACTIVITY_CREATED;
				break;
			case Fragment.ACTIVITY_CREATED:
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.moveAllTo(Fragment.CREATED);
				}
				f.onDestroyView();
				if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
					((ViewGroup) f.mView.getParent()).removeView(f.mView);
				}
				f.mView = null;
				f.mContainer = null;
				f.mState = Fragment.CREATED;
				break;
			case Fragment.CREATED:
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatchDestroy();
				}
				f.onDestroy();
				f.mState = Fragment.INITIALIZING;
				f.onDetach();
				f.mActivity = null;
				f.mChildFragmentManager = null;
				break;
			default:
				return;
			}
		}
	}

	void moveAllTo(int state) {
		mCurState = state;
		for (Fragment f : new ArrayList<Fragment>(mActive)) {
			if (f.mFragmentManager == this) {
				moveToState(f, state);
			}
		}
	}

	void dispatchCreate() {
		moveAllTo(Fragment.CREATED);
	}

	void dispatchActivityCreated() {
		moveAllTo(Fragment.ACTIVITY_CREATED);
	}

	void dispatchStart() {
		moveAllTo(Fragment.STARTED);
	}

	void dispatchResume() {
		moveAllTo(Fragment.RESUMED);
	}

	void dispatchPause() {
		moveAllTo(Fragment.STARTED);
	}

	void dispatchStop() {
		moveAllTo(Fragment.ACTIVITY_CREATED);
	}

	void dispatchDestroy() {
		mDestroyed = true;
		mPending.clear();
		moveAllTo(Fragment.INITIALIZING);
	}

	@Override
	public String toString() {
		return "FragmentManager{" + Integer.toHexString(System.identityHashCode(this)) + " in "
				+ (mParent != null ? mParent : mHostActivity) + "}";
	}
}
