/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the platforms this project's
 * code names (NewsDetailActivity's share panel, the Sina and QQ sign-in of UserLoginActivity and
 * UserFragment). The constant's name() is the key under which doOauthVerify keeps the device's id
 * for that platform (see UMSocialService).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN, EMAIL, SMS
}
