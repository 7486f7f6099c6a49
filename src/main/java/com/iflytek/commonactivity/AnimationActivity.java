/*
 * Base activity that plays custom transitions and bundles shared UI helpers. Activities launched
 * through ActivityAnimUtil carry an exit animation id in their intent, and finish() reads it back
 * to play when they close. onCreate registers the instance in ActivityStack unless an emulator is
 * detected, and onDestroy removes it, cancels the toast and drops the handler. Each activity holds
 * one loading dialog and one reused toast, and routes dialog cancel and timeout events to
 * overridable hooks. The handler passes every message except codes 0 and 1 to onHandlerMessage,
 * and page analytics go through onPageResume and onPagePause.
 */
package com.iflytek.commonactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.system.EmulatorDetector;

import java.lang.ref.WeakReference;

/**
 * 带启动/退出动画的 Activity 基类
 */
public class AnimationActivity extends AppCompatActivity {

	private Toast toast = null;
	private Toast lastToast = null;
	/**
	 * Holds the dialog from the latest showLoading; dismissLoading nulls it, so the next call
	 * builds a fresh one.
	 */
	protected LoadingDialog loadingDialog = null;
	
	protected Handler handler = new ActivityHandler(this);

	/**
	 * 注册当前activity
	 */
	protected void registerActivity() {
		ActivityStack.getInstance().addActivity(this);
	}

	public void showLoading(int tag, boolean cancelable, int cancelTag) {
		// A dialog that is already showing is kept as it is, so this call's tag and cancel tag do
		// not replace its own.
		if (loadingDialog == null || (!loadingDialog.isShowing())) {
			loadingDialog = new LoadingDialog(this, tag);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setTag(cancelTag);
			loadingDialog.setOnCancelListener(dialogCancelListener);
			loadingDialog.setListener(dialogCallback);
			loadingDialog.show();
		}
			
	}

	private LoadingDialog.TimeoutListener dialogCallback = new LoadingDialog.TimeoutListener() {
		@Override
		public void onTimedOut(LoadingDialog loadingDialog, int timeout) {
			onDialogCallback(loadingDialog, timeout);
		}
	};

	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			AnimationActivity.this.onDialogCancel(dialog);
		}
	};

	protected void onDialogCancel(DialogInterface dialog) {
		// The cast holds because this listener is private and is attached only in showLoading, and
		// only to LoadingDialog instances.
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		onDialogCancelled(loadingDialog.getTag());
	}

	/**
	 * Enters with push_left_in and stores push_right_out in the intent, so the started activity
	 * slides out to the right when it finishes.
	 */
	public final void startActivityWithAnim(Intent intent) {
		ActivityAnimUtil.startWithAnim(this, intent, R.anim.push_left_in,
                R.anim.push_right_out);
	}

	public final void startActivityWithAnimForResult(Intent intent,
			int inAnimId, int outAnimId) {
		ActivityAnimUtil.startWithAnim(this, intent, inAnimId, outAnimId);
	}

	public final void launchForResult(Intent intent, int requestCode,
			int enterId, int exitId) {
		ActivityAnimUtil.startForResultWithAnim(this, intent, requestCode,
				enterId, exitId);
	}

	protected void onHandlerMessage(Message msg) {
		
	}

	protected void onDialogCallback(LoadingDialog loadingDialog, int timeout) {

	}

	public final void showToast(String content)
	{
		// One toast is created lazily and then reused; calling setText on it changes the text of a
		// toast already on screen instead of queuing another one.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), " ",
					Toast.LENGTH_LONG);
		}
		
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}

		toast.setText(content);
		toast.show();
	}
	
	public final void showToastRes(int resId)
	{
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), " ",
					Toast.LENGTH_LONG);
		}
		
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}

		String content = getResources().getString(resId);
		toast.setText(content);
		toast.show();
	}

	
	private class ActivityHandler extends Handler
	{
		WeakReference<Context> activityRef;
		public ActivityHandler(Context activity)
		{
			
			activityRef = new WeakReference<Context>(activity);	
		}
		@Override
		public void handleMessage(Message msg) {

			// 引用为空时直接退出,不处理消息
			if (activityRef == null) {
				// With the activity gone, every pending message and callback on this handler is
				// dropped.
				removeCallbacksAndMessages(null);
				return;
			}
			// activity 已被回收时不处理消息
			if (null == activityRef.get()) {
				removeCallbacksAndMessages(null);
				return;
			}
			// 0、1 是基类在 onResume/onPause 中发送的消息，不交给子类处理
			switch (msg.what) {
			case 0:
			case 1:
				break;
			default:
				onHandlerMessage(msg);
			}
		}
	};
	
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	/**
	 * LoadingDialog取消时回调
	 * @param tag: LoadingDialog的TAG
	 */
	protected void onDialogCancelled(int tag) {

	}

	public String getPageName()
	{
		return this.getClass().getName();
	}
	
	public void onPageResume()
	{
		FlowerCollector.onResume(getApplicationContext());
		FlowerCollector.onPageStart(getPageName());
	}
	public void onPagePause()
	{
		FlowerCollector.onPageEnd(getPageName());
		FlowerCollector.onPause(getApplicationContext());
	}

	/**
	 * 添加退出动画
	 */
	@Override
	public void finish() {
		// overridePendingTransition must follow super.finish() to apply to this closing
		// transition.
		super.finish();

		// Only r_finish_anim_id is written by ActivityAnimUtil; for an activity started by
		// startActivityWithAnim, l is -1 and r is push_right_out, which gives
		// overridePendingTransition(ani_none, push_right_out).
		int lFinishAnim = getIntent().getIntExtra("l_finish_anim_id", -1);
		int rFinishAnim = getIntent().getIntExtra("r_finish_anim_id", -1);

		// 为-1的时候代表未指定动画
		if (lFinishAnim != -1 || rFinishAnim != -1) {
			// 未指定的一侧使用 ani_none
			lFinishAnim = (lFinishAnim == -1) ? R.anim.ani_none : lFinishAnim;
			rFinishAnim = (rFinishAnim == -1) ? R.anim.ani_none : rFinishAnim;
			overridePendingTransition(lFinishAnim, rFinishAnim);
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A default Configuration, with font scale 1 among other values, is applied on every call,
		// so resources ignore the system font size setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// On an emulator the activity closes at once and is never added to ActivityStack;
		// super.onCreate still runs first, as the framework requires.
		if (EmulatorDetector.isEmulator()) {
			super.onCreate(savedInstanceState);
			finish();
		}else{
			super.onCreate(savedInstanceState);			
			registerActivity();
		}
	
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(toast != null)
        {
            toast.cancel();
            toast = null;
        }
        // This runs even when onCreate skipped registration.
        ActivityStack.getInstance().removeActivity(this);
        if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
    }
    

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing both codes first leaves at most one of each queued; code 1 arrives after 1000
		// ms and, like code 0, is swallowed by ActivityHandler.
		handler.removeMessages(0);	
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.sendEmptyMessage(0);
	}	
}
