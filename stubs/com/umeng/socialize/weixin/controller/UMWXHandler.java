/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the WeChat (and, with
 * setToCircle(true), WeChat moments) platform that NewsDetailActivity adds before sharing. The
 * stand-in's share goes to Android's chooser, so adding a platform changes nothing.
 */
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

public class UMWXHandler {

	public UMWXHandler(Activity activity, String appId) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
