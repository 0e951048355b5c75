/*
 * Stand-in for the location SDK, which can't be had here: the listener that BaseApplication's
 * MyLocationListenner implements. LocationClient calls onReceiveLocation; onReceivePoi is never
 * called by the stand-in.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
