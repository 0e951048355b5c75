/*
 * Keeps one process-wide list of activities, created on first request. The list holds strong
 * references, so each added activity must be removed again, and it is not synchronized, so calls
 * belong on one thread.
 */
package com.news.disclosenews.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前打开的Activity
 */
public class ActivityMangerUtils {

	private static ActivityMangerUtils instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityMangerUtils() {
	}

	public static ActivityMangerUtils getInstance() {
		synchronized (ActivityMangerUtils.class) {
			if (instance == null) {
				instance = new ActivityMangerUtils();
			}
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
