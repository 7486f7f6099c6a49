/*
 * Application entry point that, only in the process named after the package, loads config, cache,
 * image loader, crash handler and user info, and starts and binds the music player service. The
 * service reference arrives later through PlayerConnection and is handed out by getPlayer, which
 * other classes reach through the static getInstance. reset drops the upgrade helper, clears the
 * session token and clears the caches of LrcTextHelper and CreateWorkPresenter.
 */
package com.iflytek.uvoice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.common.util.ProcessUtils;
import com.iflytek.common.util.log.CrashHandler;
import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.b.SessionToken;
import com.iflytek.domain.b.UserManager;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppConfigInitializer;
import com.iflytek.uvoice.helper.UpgradeHolder;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;

public class UVoiceApplication extends MultiDexApplication
{

	private static UVoiceApplication	instance;

	/**
	 * Android creates the application object once per process; the constructor stores it so
	 * getInstance can return it without a Context.
	 */
	public UVoiceApplication()
	{
		instance = this;
	}

	/**
	 * Synchronized so that two threads finding no instance create only one.
	 */
	public static synchronized UVoiceApplication getInstance()
	{
		if (instance == null)
			instance = new UVoiceApplication();
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.e("", "UVoiceApplication onCreate");

		// 不是主进程，不进行初始化
		if (!isMainProcess())
			return;

		AppConfigInitializer.initConfig(this);

		AppCache.init(this);

		ImageLoader.init(this);

		CrashHandler crash = CrashHandler.getInstance();
		crash.init(this);

		// 绑定播放器
		bindPlayer();

		initModules();

		DeviceInfo.getInstance().init(this, false);

		AppConfigInitializer.initConfig(this);

	}

	private boolean isMainProcess()
	{
		// A missing name counts as not main. Example: package com.iflytek.uvoice running in
		// process com.iflytek.uvoice gives true; com.iflytek.uvoice:push gives false.
		String CurrentProcessName = ProcessUtils.getCurrentProcessName(this);
		if (TextUtils.isEmpty(CurrentProcessName))
			return false;
		if (getPackageName().equals(CurrentProcessName))
			return true;
		return false;
	}

	private void initModules()
	{
		UserManager.getInstance().loadUserInfo(this);
	}

	/**
	 * bound is the result of bindService, not proof that the connection has arrived; player stays
	 * null until onServiceConnected runs.
	 */
	private boolean				bound	= false;
	private PlayerConnection	connection;
	private PlayerService		player	= null;

	private void bindPlayer()
	{
		if (!bound)
		{
			connection = new PlayerConnection();
			Intent i = new Intent(this, PlayerService.class);
			// A started service keeps running after unbindService until it is stopped, so starting
			// it before binding lets it outlive the binding.
			startService(i);
			// bindService returns at once; the service reference is delivered later to
			// PlayerConnection on the main thread.
			bound = bindService(i, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindPlayer()
	{
		if (bound && connection != null)
		{
			unbindService(connection);
			bound = false;
			connection = null;
		}
	}

	public class PlayerConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder must be a PlayerService.LocalBinder, or the cast throws.
			PlayerService.LocalBinder b = (PlayerService.LocalBinder) service;
			player = b.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Android calls this when the service's process dies; the next getPlayer call then
			// rebinds.
			player = null;
		}
	}

	/**
	 * With no connected service it drops any old binding and binds again, but binding is
	 * asynchronous, so this call still returns null and callers must check for it.
	 */
	public PlayerService getPlayer()
	{
		if (player == null)
		{
			unbindPlayer();
			bindPlayer();
		}

		return player;
	}

	private UpgradeHolder	helper;

	public UpgradeHolder getHelper()
	{
		if (helper == null)
		{
			helper = new UpgradeHolder();
		}

		return helper;
	}

	/**
	 * Clears per-session state; the upgrade helper is rebuilt lazily on the next getHelper call.
	 */
	public void reset()
	{
		helper = null;

		SessionToken.getInstance().clear();

		LrcTextHelper.clearCache();

		CreateWorkPresenter.clearCache();
	}

}
