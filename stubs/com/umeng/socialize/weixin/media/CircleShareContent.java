/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the WeChat-moments share media
 * that NewsDetailActivity fills (text and image from ShareContent, the stand-in's own base; title
 * (not kept) and target URL here).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

public class CircleShareContent extends ShareContent {

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
		setTarget(url);
	}
}
