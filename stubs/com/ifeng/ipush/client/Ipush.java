/*
 * Stand-in for the push-service SDK, which can't be had here: the calls BaseApplication makes at
 * launch. No push message ever arrives; nothing leaves the device. The device's push id is a
 * random UUID made on first use (by init or getDeviceId) and kept in the SharedPreferences file
 * "ipush" (MODE_PRIVATE) under the key "device_id"; getDeviceId returns it, the same on every
 * call and launch.
 */
package com.ifeng.ipush.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Ipush {

	private Ipush() {
	}

	public static void init(Context context, int debugMode, boolean keepAlive) {
		getDeviceId(context);
	}

	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ipush", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
