/*
 * Replacement for android.support.v4.content.LocalBroadcastManager (support library): an in-process registry of
 * receivers; sendBroadcast matches them by IntentFilter and delivers on the main looper.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
	private static final class ReceiverRecord {
		final IntentFilter filter;
		final BroadcastReceiver receiver;

		ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
			this.filter = filter;
			this.receiver = receiver;
		}
	}

	private static final Object sLock = new Object();
	private static LocalBroadcastManager sInstance;

	private final Context mAppContext;
	private final Handler mHandler;
	private final List<ReceiverRecord> mReceivers = new ArrayList<ReceiverRecord>();

	public static LocalBroadcastManager getInstance(Context context) {
		synchronized (sLock) {
			Context app = context.getApplicationContext();
			if (app == null) {
				app = context;
			}
			// The support library creates its instance once and keeps it. Here, a call with a
			// different application context replaces the instance and drops every registered
			// receiver.
			if (sInstance == null || sInstance.mAppContext != app) {
				sInstance = new LocalBroadcastManager(app);
			}
			return sInstance;
		}
	}

	private LocalBroadcastManager(Context context) {
		mAppContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (mReceivers) {
			mReceivers.add(new ReceiverRecord(filter, receiver));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (mReceivers) {
			for (int i = mReceivers.size() - 1; i >= 0; i--) {
				if (mReceivers.get(i).receiver == receiver) {
					mReceivers.remove(i);
				}
			}
		}
	}

	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> targets = match(intent);
		if (targets.isEmpty()) {
			return false;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(targets, intent);
			}
		});
		return true;
	}

	public void sendBroadcastSync(Intent intent) {
		deliver(match(intent), intent);
	}

	private List<BroadcastReceiver> match(Intent intent) {
		List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
		String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
		synchronized (mReceivers) {
			for (ReceiverRecord r : mReceivers) {
				int match = r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
						intent.getCategories(), "LocalBroadcastManager");
				// A receiver is listed once even when several of its registrations match. The
				// support library delivers once per matching registration.
				if (match >= 0 && !targets.contains(r.receiver)) {
					targets.add(r.receiver);
				}
			}
		}
		return targets;
	}

	private void deliver(List<BroadcastReceiver> targets, Intent intent) {
		for (BroadcastReceiver receiver : targets) {
			boolean stillRegistered = false;
			synchronized (mReceivers) {
				for (ReceiverRecord r : mReceivers) {
					if (r.receiver == receiver) {
						stillRegistered = true;
						break;
					}
				}
			}
			if (stillRegistered) {
				receiver.onReceive(mAppContext, intent);
			}
		}
	}
}
