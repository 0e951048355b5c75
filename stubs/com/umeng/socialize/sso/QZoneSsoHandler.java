/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the QQ/Qzone single-sign-on
 * handler that UserLoginActivity, UserFragment and NewsDetailActivity make with an app id and
 * key. addToSocialSDK does nothing: the stand-in's sign-in needs no registration.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
