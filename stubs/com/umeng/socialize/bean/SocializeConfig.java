/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the share/sign-in settings
 * that NewsDetailActivity, UserLoginActivity and UserFragment set. The stand-in's share goes to
 * Android's own ACTION_SEND chooser and its sign-in answers at once (see UMSocialService), so
 * none of these settings changes what happens: platform removal and order, the default share
 * location and the Sina callback URL are accepted and ignored, and no single-sign-on activity is
 * ever started for a result, so getSsoHandler finds no handler for any request code (null).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void removePlatform(SHARE_MEDIA platform) {
	}

	public void setDefaultShareLocation(boolean shareLocation) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void setSinaCallbackUrl(String url) {
	}
}
