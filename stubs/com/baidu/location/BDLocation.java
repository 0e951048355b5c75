/*
 * Stand-in for the location SDK (the device's position), which can't be had here: the location
 * that LocationClient reports to BaseApplication's listener, with the type constants it checks.
 * Only LocationClient makes one (see there for what it reports).
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final String city;

	BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
