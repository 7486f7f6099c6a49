/*
 * Replacement for the flipper library's EnViewFlipper (an outside library, not in the tree): a ViewAnimator
 * showing one child at a time. Auto flipping advances to the next child every flip interval on the main
 * looper while the view is attached; a horizontal swipe shows the next or previous child; a tap is reported
 * as an item click (each click form of FlipperListener is tried until one takes it). Every change of the shown child is reported to the listeners. Forward animations are
 * used for next, backward ones for previous.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

public class EnViewFlipper extends ViewAnimator {
	private static final int DEFAULT_INTERVAL = 3000;

	private int mFlipInterval = DEFAULT_INTERVAL;
	private boolean mAutoFlipping;
	private boolean mAttached;
	private boolean mRunning;
	private FlipperListener mFlipperListener;
	private OnFlipListener mFlipListener;
	private Animation mForwardIn;
	private Animation mBackwardIn;
	private Animation mForwardOut;
	private Animation mBackwardOut;
	private final GestureDetector mGestureDetector;

	private final Runnable mFlipRunnable = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				if (getChildCount() > 1) {
					flip(true, false);
				}
				postDelayed(mFlipRunnable, mFlipInterval);
			}
		}
	};

	public EnViewFlipper(Context context) {
		this(context, null);
	}

	public EnViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				dispatchItemClick();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || getChildCount() < 2 || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				flip(e2.getX() < e1.getX(), true);
				restartTimer();
				return true;
			}
		});
	}

	public void setFlipperListener(FlipperListener listener) {
		mFlipperListener = listener;
	}

	public void setFlipListener(OnFlipListener listener) {
		mFlipListener = listener;
	}

	public void setFlipInterval(int milliseconds) {
		mFlipInterval = milliseconds;
	}

	/** Sets the in-animations used for showing the next (forward) and the previous (backward) child. */
	public void setInAnimation(Context context, int forwardResId, int backwardResId) {
		mForwardIn = load(context, forwardResId);
		mBackwardIn = load(context, backwardResId);
		super.setInAnimation(mForwardIn);
	}

	/** Sets the out-animations used for showing the next (forward) and the previous (backward) child. */
	public void setOutAnimation(Context context, int forwardResId, int backwardResId) {
		mForwardOut = load(context, forwardResId);
		mBackwardOut = load(context, backwardResId);
		super.setOutAnimation(mForwardOut);
	}

	public void setInAnimations(int forwardResId, int backwardResId) {
		setInAnimation(getContext(), forwardResId, backwardResId);
	}

	public void setInAnimations(Context context, int forwardResId, int backwardResId) {
		setInAnimation(context, forwardResId, backwardResId);
	}

	public void setOutAnimations(int forwardResId, int backwardResId) {
		setOutAnimation(getContext(), forwardResId, backwardResId);
	}

	public void setOutAnimations(Context context, int forwardResId, int backwardResId) {
		setOutAnimation(context, forwardResId, backwardResId);
	}

	private static Animation load(Context context, int resId) {
		return resId != 0 ? AnimationUtils.loadAnimation(context, resId) : null;
	}

	public void startAutoFlip() {
		mAutoFlipping = true;
		updateRunning();
	}

	public void stopAutoFlip() {
		mAutoFlipping = false;
		updateRunning();
	}

	public boolean isAutoFlipping() {
		return mAutoFlipping;
	}

	public void startFlipping() {
		startAutoFlip();
	}

	public void stopFlipping() {
		stopAutoFlip();
	}

	public boolean isFlipping() {
		return isAutoFlipping();
	}

	/**
	 * To be called after the children changed: keeps the shown child in range, reports it, and flips
	 * automatically when there is more than one child.
	 */
	public void refresh() {
		int count = getChildCount();
		if (count == 0) {
			stopAutoFlip();
			return;
		}
		if (getDisplayedChild() >= count) {
			super.setDisplayedChild(0);
		}
		notifyPageChanged(getDisplayedChild(), false);
		if (count > 1) {
			startAutoFlip();
		} else {
			stopAutoFlip();
		}
	}

	private void flip(boolean forward, boolean byUser) {
		if (forward) {
			super.setInAnimation(mForwardIn);
			super.setOutAnimation(mForwardOut);
			showNext();
		} else {
			super.setInAnimation(mBackwardIn);
			super.setOutAnimation(mBackwardOut);
			showPrevious();
		}
		notifyPageChanged(getDisplayedChild(), byUser);
	}

	private void notifyPageChanged(int position, boolean byUser) {
		if (mFlipperListener != null) {
			mFlipperListener.onPageChanged(position, byUser);
			mFlipperListener.onPageSelected(position, byUser);
			mFlipperListener.onFlipped(position, byUser);
			mFlipperListener.onFlipChanged(position, byUser);
		}
		if (mFlipListener != null) {
			mFlipListener.onPageSelected(position, byUser);
		}
	}

	private void dispatchItemClick() {
		View current = getCurrentView();
		int position = getDisplayedChild();
		if (mFlipperListener != null) {
			if (!mFlipperListener.onItemClick(current, position)
					&& !mFlipperListener.onFlipItemClick(current, position)) {
				mFlipperListener.onBannerClick(current, position);
			}
		}
		if (mFlipListener != null) {
			mFlipListener.onItemClick(current, position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		updateRunning();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
		updateRunning();
	}

	private void updateRunning() {
		boolean running = mAttached && mAutoFlipping;
		if (running != mRunning) {
			mRunning = running;
			removeCallbacks(mFlipRunnable);
			if (running) {
				postDelayed(mFlipRunnable, mFlipInterval);
			}
		}
	}

	private void restartTimer() {
		if (mRunning) {
			removeCallbacks(mFlipRunnable);
			postDelayed(mFlipRunnable, mFlipInterval);
		}
	}
}
