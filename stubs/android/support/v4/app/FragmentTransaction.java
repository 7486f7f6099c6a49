/*
 * Replacement for android.support.v4.app.FragmentTransaction (support library): records operations and hands
 * them to the small FragmentManager beside it. Animations and the back stack are accepted and ignored.
 */
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
	private static final int OP_ADD = 1;
	private static final int OP_REPLACE = 2;
	private static final int OP_REMOVE = 3;
	private static final int OP_HIDE = 4;
	private static final int OP_SHOW = 5;
	private static final int OP_DETACH = 6;
	private static final int OP_ATTACH = 7;

	private static final class Op {
		final int cmd;
		final Fragment fragment;
		final int containerId;
		final ViewGroup containerView;
		final String tag;

		Op(int cmd, Fragment fragment, int containerId, ViewGroup containerView, String tag) {
			this.cmd = cmd;
			this.fragment = fragment;
			this.containerId = containerId;
			this.containerView = containerView;
			this.tag = tag;
		}
	}

	private final FragmentManager mManager;
	private final ArrayList<Op> mOps = new ArrayList<Op>();
	private boolean mCommitted;

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(Fragment fragment, String tag) {
		mOps.add(new Op(OP_ADD, fragment, 0, null, tag));
		return this;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return add(containerViewId, fragment, null);
	}

	/**
	 * Records the op without checks; the support library throws IllegalStateException here when
	 * the fragment already has a different tag or was already added to a different container id.
	 */
	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		mOps.add(new Op(OP_ADD, fragment, containerViewId, null, tag));
		return this;
	}

	/** Adds the fragment with its view going straight into the given container (used by the pager adapters). */
	FragmentTransaction add(ViewGroup container, Fragment fragment, String tag) {
		mOps.add(new Op(OP_ADD, fragment, container.getId(), container, tag));
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return replace(containerViewId, fragment, null);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		if (containerViewId == 0) {
			throw new IllegalArgumentException("Must use non-zero containerViewId");
		}
		mOps.add(new Op(OP_REPLACE, fragment, containerViewId, null, tag));
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		mOps.add(new Op(OP_REMOVE, fragment, 0, null, null));
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		mOps.add(new Op(OP_HIDE, fragment, 0, null, null));
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		mOps.add(new Op(OP_SHOW, fragment, 0, null, null));
		return this;
	}

	public FragmentTransaction detach(Fragment fragment) {
		mOps.add(new Op(OP_DETACH, fragment, 0, null, null));
		return this;
	}

	public FragmentTransaction attach(Fragment fragment) {
		mOps.add(new Op(OP_ATTACH, fragment, 0, null, null));
		return this;
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit) {
		return this;
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
		return this;
	}

	public FragmentTransaction setTransition(int transit) {
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		return this;
	}

	public boolean isEmpty() {
		return mOps.isEmpty();
	}

	public int commit() {
		markCommitted();
		mManager.enqueue(this);
		// Always -1, even after addToBackStack; the support library returns the back stack entry's
		// index when the transaction was added to the back stack.
		return -1;
	}

	public int commitAllowingStateLoss() {
		return commit();
	}

	/**
	 * The support library throws IllegalStateException from commitNow after addToBackStack; this
	 * stub ignores that call, so it never throws for that reason.
	 */
	public void commitNow() {
		markCommitted();
		mManager.executePendingTransactions();
		run();
	}

	public void commitNowAllowingStateLoss() {
		commitNow();
	}

	private void markCommitted() {
		if (mCommitted) {
			throw new IllegalStateException("commit already called");
		}
		mCommitted = true;
	}

	void run() {
		for (Op op : mOps) {
			switch (op.cmd) {
			case OP_ADD:
				mManager.addFragment(op.fragment, op.tag, op.containerId, op.containerView);
				break;
			case OP_REPLACE:
				mManager.replaceFragment(op.containerId, op.fragment, op.tag, op.containerView);
				break;
			case OP_REMOVE:
				mManager.removeFragment(op.fragment);
				break;
			case OP_HIDE:
				mManager.hideFragment(op.fragment);
				break;
			case OP_SHOW:
				mManager.showFragment(op.fragment);
				break;
			case OP_DETACH:
				mManager.detachFragment(op.fragment);
				break;
			case OP_ATTACH:
				mManager.attachFragment(op.fragment);
				break;
			default:
				break;
			}
		}
	}
}
