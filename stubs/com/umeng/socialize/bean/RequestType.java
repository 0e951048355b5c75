/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the request type that
 * activity/NewsDetailActivity passes to UMServiceFactory.getUMSocialService. It changes nothing.
 */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
