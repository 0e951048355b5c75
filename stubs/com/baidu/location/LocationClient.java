/*
 * Stand-in for the location SDK (the device's position), which can't be had here. Written from
 * its caller in this project (basic/BaseApplication).
 *
 * start() posts, with new Handler(Looper.getMainLooper()).post, one report to every registered
 * listener's onReceiveLocation: a network location (BDLocation.TypeNetWorkLocation, 161) whose
 * city is "上海" (CITY). The report is dropped if stop() runs before it is delivered; start()
 * while already started posts nothing more. Under Robolectric the report arrives when the main
 * looper runs (e.g. shadowOf(getMainLooper()).idle()), after which BaseApplication's cityNam and
 * bsaecityNam read "上海" and its listener has stopped the client.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String CITY = "上海";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation, CITY);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
