/*
 * A process-wide singleton, created lazily, that tracks live activities in insertion order. List
 * access is synchronized on the instance, and each activity stays referenced until removeActivity
 * is called.
 */
package com.iflytek.commonactivity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前存活的 activity 列表
 */
public class ActivityStack {

	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	private ActivityStack() {
	}

	public synchronized void addActivity(Activity activity) {
		// Null and already-listed activities are ignored, so each activity appears at most once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
