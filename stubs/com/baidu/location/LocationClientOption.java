/*
 * Stand-in for the location SDK, which can't be had here: the options BaseApplication sets
 * before starting the LocationClient. The stand-in's single fixed report needs none of them, so
 * they are accepted and ignored.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setScanSpan(int scanSpanMillis) {
	}
}
