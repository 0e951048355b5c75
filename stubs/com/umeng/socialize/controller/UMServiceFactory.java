/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the factory that
 * NewsDetailActivity (descriptor and RequestType) and UserLoginActivity/UserFragment (descriptor
 * alone) call. Each call gives a new UMSocialService with its own SocializeConfig; the
 * descriptor and request type change nothing.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public class UMServiceFactory {

	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
