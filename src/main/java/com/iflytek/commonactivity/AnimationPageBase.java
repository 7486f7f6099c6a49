/*
 * A page hosted in an AnimationActivity that builds its view lazily, tracks whether it is in the
 * foreground, and owns two handlers and an optional loading dialog. getView creates the view once,
 * marks the page resumed and posts message 0x32, which PageMessageHandler turns into
 * onDelayedTask; any other message goes to onMessage. A timer is a message on TimerHandler whose
 * what is the timer id, and its expiry calls onTimedOut with null as the first argument. onPause
 * drops all timers, and onDestroy also clears pending page messages and dismisses the dialog, so
 * overrides of these should call super.
 */
package com.iflytek.commonactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.common.util.log.Logger;
import com.iflytek.controlview.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

public abstract class AnimationPageBase implements DialogInterface.OnCancelListener, LoadingDialog.TimeoutListener
{
	/**
	 * Set true by onResume and onViewCreated and false by onPause and onDestroy; the toast helpers
	 * show nothing while it is false.
	 */
	private boolean resumed;

	/**
	 * Timers are messages on their own handler, so removeAllTimers can clear them without touching
	 * messageHandler.
	 */
	private final TimerHandler timerHandler = new TimerHandler(this);

	protected final PageMessageHandler messageHandler = new PageMessageHandler(this);

	/**
	 * Built at most once by getView and then cached; null until the first getView call.
	 */
	private View view;

	public AnimationActivity activity;

	/**
	 * Replaced by showLoadingDialog only when no dialog is showing, and set back to null by
	 * dismissLoadingDialog.
	 */
	protected LoadingDialog loadingDialog = null;

	public AnimationPageBase(AnimationActivity activity)
	{
		this.activity = activity;
	}

	protected void onMessage(Message msg)
	{
	}
	
	/**
	 * Only a back-key ACTION_DOWN reaches onBackKey; every other key returns false so the caller
	 * can handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return onBackKey();
		}

		return false;
	}

	protected final void showToast(String msg)
	{
		if (resumed)
			activity.showToast(msg);
	}

	protected final void showToastId(int id)
	{
		if (resumed)
			activity.showToastRes(id);
	}

	/**
	 * Unlike the other toast helpers, this logs the message even while the page is not resumed;
	 * the toast itself uses the resource id, not msg.
	 */
	protected final void showToastAndLog(int id, String msg)
	{
		if (resumed)
			activity.showToastRes(id);

		Logger.getDefault().error("toast:" + msg);
	}

	private int lastTimerId = -1;

	protected void onDelayedTask()
	{
	}

	public void onPause()
	{
		resumed = false;
		// Pending timers are dropped here and onResume does not rearm them, so a page that needs
		// them must call startTimer again.
		removeAllTimers();
	}

	public void onResume()
	{
		resumed = true;
	}

	public void onDestroy()
	{
		resumed = false;
		removeAllTimers();
		// Clears every pending page message, including an unhandled 0x32, so onDelayedTask and
		// onMessage cannot run after destroy.
		messageHandler.removeCallbacksAndMessages(null);

		dismissLoadingDialog();
	}

	protected abstract View createView();

	public abstract CharSequence getTitle();

	/**
	 * Holds the page weakly so a pending timer does not keep it alive; once the page is collected,
	 * an expiring timer does nothing.
	 */
	public static class TimerHandler extends Handler
	{
		private WeakReference<AnimationPageBase> pageRef;

		public TimerHandler(AnimationPageBase base)
		{
			pageRef = new WeakReference<AnimationPageBase>(base);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			AnimationPageBase base = pageRef.get();
			// 定时器到期，按超时处理，消息号即定时器编号
			if (base != null)
				base.onTimedOut(null, msg.what);
		}
	}

	public final void removeTimer(int timerId)
	{
		timerHandler.removeMessages(timerId);

		Logger.getDefault().error("toast, 删除TIMER" + timerId);
	}

	/**
	 * Restarts rather than stacks: a pending message with the same id is removed first, so two
	 * calls leave one expiry measured from the later call. A value of 0 becomes 30000 ms; e.g.
	 * startTimer(5, 0) calls onTimedOut(null, 5) after 30 s unless removed, paused or destroyed
	 * first.
	 */
	public final void startTimer(int timerId, int milliseconds)
	{
		if (milliseconds == 0)
		{
			milliseconds = 30000;
		}

		timerHandler.removeMessages(timerId);
		timerHandler.sendEmptyMessageDelayed(timerId, milliseconds);

		Logger.getDefault().error("toast, 添加TIMER" + timerId);
	}

	/**
	 * While a dialog is showing the call does nothing, so a second call's msg, cancelable and tag
	 * are ignored; a new dialog reports cancel and timeout back to this page.
	 */
	public final void showLoadingDialog(int msg, boolean cancelable, int tag)
	{
		if (loadingDialog == null || !loadingDialog.isShowing())
		{
			loadingDialog = new LoadingDialog(activity, msg);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setTag(tag);
			loadingDialog.setOnCancelListener(this);
			loadingDialog.setListener(this);
			loadingDialog.show();
		}
	}

	public void onShow()
	{
	}

	public final void dismissLoadingDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public final void removeAllTimers()
	{
		timerHandler.removeCallbacksAndMessages(null);
	}

	public Intent getResultIntent()
	{
		return null;
	}

	protected boolean onBackKey()
	{
		return false;
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Uses the same weak-reference scheme as TimerHandler and dispatches on msg.what.
	 */
	public static class PageMessageHandler extends Handler
	{
		private final WeakReference<AnimationPageBase> pageRef;

		public PageMessageHandler(AnimationPageBase page)
		{
			pageRef = new WeakReference<AnimationPageBase>(page);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			AnimationPageBase page = pageRef.get();
			if (page != null)
			{
				switch (msg.what)
				{
				case 0x32:
					page.onDelayedTask();
					break;

				 default:
					page.onMessage(msg);
				}
			}
		}
	}

	/**
	 * Marks the page resumed as soon as its view exists, before any onResume; an override that
	 * skips super leaves toasts suppressed until onResume.
	 */
	protected void onViewCreated()
	{
		resumed = true;
	}

	public final View getView()
	{
		if (view == null)
		{
			view = createView();
			onViewCreated();
			// Posted rather than called directly, so onDelayedTask runs only after getView has
			// returned the view to its caller.
			messageHandler.sendEmptyMessage(0x32);
		}

		return view;
	}

}
