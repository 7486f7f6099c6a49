/*
 * Base fragment that keeps the attached activity in its activity field between onAttach and
 * onDetach and uses it to gate handler messages, posted tasks and toasts. The onLazyLoad hook is
 * driven by three flags: view-created from onActivityCreated, visibility from setUserVisibleHint,
 * and a first-load marker that decides whether a later visible hint triggers loading or only
 * onVisibilityChanged. Activities launched through its helpers carry an exit-animation ID under
 * r_finish_anim_id, and fragment transition animations are cut to 100 ms with start and end
 * forwarded to an optional callback.
 */
package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener,
		LoadingDialog.TimeoutListener {

	/*
	 * LoadingProgress	
	 */
	protected LoadingDialog loadingDialog = null;
	
	/**
	 * Created lazily in onCreateAnimation and shared by every animation this fragment returns.
	 */
	private Animation.AnimationListener animationListener;
	
	/**
	 * 主UI线程
	 */
	protected FragmentHandler handler = new FragmentHandler(this);

	protected Activity activity;

	/**
	 * Captured when the fragment object is constructed, so runOnUiSafe treats the constructing
	 * thread as the UI thread.
	 */
	private Thread uiThread = Thread.currentThread();
	
	/**
	 * Static and holding the fragment weakly, so queued messages do not keep a destroyed fragment
	 * alive; messages and posts are dropped once the fragment is collected or its activity field
	 * has been cleared in onDetach.
	 */
	public static class FragmentHandler extends Handler
	{
		private WeakReference<BaseFragment> fragmentRef;
		public FragmentHandler(BaseFragment fragment)
		{
			super();
			fragmentRef = new WeakReference<BaseFragment>(fragment);
		}
		
		public void postSafely(Runnable runnable)
		{
			BaseFragment baseFragment = fragmentRef.get();
			if ((baseFragment != null) && (baseFragment.activity != null))
				post(runnable);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseFragment baseFragment = fragmentRef.get();
			
			if ((baseFragment != null) && (baseFragment.activity != null)) {
				
				// The base Handler implementation does nothing, so the message is effectively
				// handled only by the fragment's onHandlerMessage.
				super.handleMessage(msg);
                                baseFragment.onHandlerMessage(msg);
			}
		}
		
	};
	
	public interface AnimationCallback
	{
		public void onAnimationEnd(BaseFragment fragment);
		public void onAnimationStart(BaseFragment fragment);
	}
	
	private AnimationCallback animationCallback;

	/**
	 * 延时加载
	 * 当前Fragment的View创建成功标识
	 */
	private boolean mViewCreate;

	/**
	 * 延时加载
	 * 当前Fragment的对用户可见标识
	 */
	private boolean mUserVisibleHint;

	/**
	 * 延时加载
	 * 为 true 表示还未执行过延时加载
	 */
	private boolean mOnCeate = true;
	
	/**
	 * 为 true 时仅在对用户可见时才执行延时加载
	 */
	private boolean loadOnlyWhenVisible = false;
	
	private String tag = this.getClass().getSimpleName();
	
	/**
	 * 当前Activity的布局加载完成
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mViewCreate = true;
		mLazyLoad();
	}

	/**
	 * 延时加载
	 * 可以在这里发起网络请求或者去获取数据,也可以放到 onFragmentShow
	 */
	protected void onLazyLoad(){ }

	/**
	 * 是否可以加载数据，当子类需要根据自己的业务逻辑来控制加载时机时，重写此方法
	 */
	protected boolean canLazyLoad(){
		return true;
	}

	/**
	 * 满足条件时执行延时加载
	 */
	private void mLazyLoad(){
		// mOnCeate is not checked here, so every onActivityCreated that passes these checks calls
		// onLazyLoad again, for example after the view is destroyed and recreated. With
		// loadOnlyWhenVisible false, as by default, visibility is ignored and loading runs as soon
		// as the view exists.
		if(canLazyLoad() && mViewCreate && (mUserVisibleHint || !loadOnlyWhenVisible)){
			mOnCeate = false;
			onLazyLoad();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	
	// 动画时长统一设为100ms
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim;
		// nextAnim 0 means no animation resource was given for this transition, so the default
		// handling is used.
		if (nextAnim == 0) {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		else {
			anim = null;
			try {
				// Any exception while loading is swallowed; anim then stays null and the default
				// is used below.
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			} catch (Exception e) {

			}

			if (anim == null) {
				anim = super.onCreateAnimation(transit, enter, nextAnim);
			}
			else {
				// Overrides whatever duration the animation resource declares.
				anim.setDuration(100);
				if (animationListener == null) {
					animationListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							if (animationCallback != null) {
								animationCallback.onAnimationEnd(BaseFragment.this);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationStart(Animation animation) {
							if (animationCallback != null) {
								animationCallback.onAnimationStart(BaseFragment.this);
							}
						}
					};
				}
				anim.setAnimationListener(animationListener);
			}
		}

		return anim;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops messages and posts still queued for this fragment.
		handler.removeCallbacksAndMessages(null);	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting the flags makes mLazyLoad wait for the next onActivityCreated once the view is
		// recreated.
		mViewCreate = false;
		mUserVisibleHint = false;
		dismissLoading();
	}

	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		dismissLoading();
		
		// With this cleared, the handler, runOnUiSafe posts and the toast helpers do nothing until
		// the next onAttach.
		activity = null;
	}

	/**
	 * 当前Fragment相对当前Activity的可见性发生改变
	 * 由具体的UI业务来实现 onVisibilityChanged
	 * @param fragmentVisible
	 */
	protected void onVisibilityChanged(boolean fragmentVisible) {

	}

	/**
	 * ViewPager 每次滑动都会调用到
	 * isVisibleToUser 用于设置Fragment是否对用户可见, 值为true表示对用户可见.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if(isVisibleToUser) {
			// 用户可见，设置相应标志位
			mUserVisibleHint = true;
			// 还未执行过延时加载时尝试加载，否则通知可见性变化
			if (mOnCeate) {
				mLazyLoad();
			} else  {
				// Visibility changes are reported only while the fragment has a view; a hint
				// arriving before the view exists is only recorded.
				if (getView() != null) {
					onVisibilityChanged(true);
				}
			}

		} else {
			mUserVisibleHint = false;
			if (getView() != null) {
				onVisibilityChanged(false);
			}
		}
	}

	@Override
	public void onTimedOut(LoadingDialog loadingDialog, int timeout) {
		
	}

	protected void onHandlerMessage(Message msg) {
		
	}

	/**
	 * On the constructing thread the task runs synchronously; from any other thread it is posted,
	 * and silently dropped if the fragment is detached or gone.
	 */
	public void runOnUiSafe(Runnable task)
	{	
		if (Thread.currentThread() == uiThread)
		{
			task.run();
			return;
		}
	
		handler.postSafely(task);
	}

	/**
	 * 显示文字Toast
	 * @param content
	 */
	public final void showToastText(String content) {
		if (activity != null)
			Toast.makeText(activity.getApplicationContext(), content,
					Toast.LENGTH_LONG).show();

	}

	/**
	 * 显示文字ResId对应的Toast
	 * @param strId
	 */
	public final void showToast(int strId) {
		if (activity != null)
			Toast.makeText(activity.getApplication(), strId, Toast.LENGTH_LONG)
					.show();

	}

	/**
	 * 显示文字ResId对应的Toast并输出日志
	 * @param err
	 * @param errStr
	 */
	public final void showToastAndLog(int err, String errStr) {
		if (activity != null)
			Toast.makeText(activity.getApplicationContext(), err,
					Toast.LENGTH_LONG).show();
		// Logged even when the fragment is detached and no toast is shown.
		Log.e("toast", errStr);
	}

	// 启动ACTIVITY
	public final void startActivityWithAnim(Intent intent) {
		startAnimActivity(intent, R.anim.push_left_in, R.anim.push_right_out,
				null);
	}

	public final void startActivityWithAnimForResult(Intent intent,
			int inAnimId, int outAnimId) {
		startAnimActivity(intent, inAnimId, outAnimId, null);
	}

	public final void launchForResult(Intent intent, int requestCode,
			int inAnimId, int outAnimId) {
		launchForResultTag(intent, requestCode, inAnimId, outAnimId, null);
	}

	public final void launchForResultTag(Intent intent, int requestCode,
			int inAnimId, int outAnimId, String tag) {
		// The started activity's AnimationActivity.finish reads this back to play outAnimId on
		// exit; inAnimId -1 skips the enter override, and the override needs activity to be
		// attached.
		intent.putExtra("r_finish_anim_id", outAnimId);
		super.startActivityForResult(intent, requestCode);
		if (inAnimId != -1) {
			activity.overridePendingTransition(inAnimId, R.anim.ani_none);
		}
	}

	/**
	 * 带动画启动 Activity，退出动画ID放入 intent，tag 参数当前未使用
	 * @param intent
	 * @param inAnimId
	 * @param outAnimId
	 * @param tag
	 */
	public final void startAnimActivity(Intent intent, int inAnimId,
			int outAnimId, String tag) {
		intent.putExtra("r_finish_anim_id", outAnimId);
		super.startActivity(intent);

		if (inAnimId != -1) {
			activity.overridePendingTransition(inAnimId, R.anim.ani_none);
		}
	}

	protected void showLoadingDialog(boolean canCanel, int timeOut, int tag) {
		// Dismissing first keeps at most one loading dialog; the fragment itself receives cancel
		// and timeout through its empty onCancel and onTimedOut hooks.
		dismissLoading();
		
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setTag(tag);
        loadingDialog.setCancelable(canCanel);
        loadingDialog.setTimeout(timeOut);
        loadingDialog.setOnCancelListener(this);
        loadingDialog.setListener(this);
		loadingDialog.show();
		
	}

	public String getPageName(){
		return this.getClass().getName();
	}
	
	public void onPageResume(){
		FlowerCollector.onResume(activity);
		FlowerCollector.onPageStart(getPageName());
	}
	
	public void onPagePause(){
		FlowerCollector.onPageEnd(getPageName());
		FlowerCollector.onPause(activity);
	}
	
	public void onFragmentShow() {
		onPageResume();
	}
	public void onFragmentHide() {
		onPagePause();
	}

	/**
	 * 供子类重写的空回调
	 */
	protected void onFragmentEvent() {
	}

}
