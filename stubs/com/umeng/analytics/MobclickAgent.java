/*
 * Stand-in for the analytics SDK, which can't be had here: the calls BaseActivity makes
 * (setDebugMode in onCreate, onResume/onPause). They do nothing: nothing leaves the device.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
