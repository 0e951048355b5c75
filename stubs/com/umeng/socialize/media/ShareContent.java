/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here. This type is the stand-in's
 * own common base of the share media that NewsDetailActivity builds (TencentWbShareContent,
 * WeiXinShareContent, CircleShareContent) and hands to UMSocialService.setShareMedia. It keeps
 * the text and the target URL; UMSocialService.openShare reads the text and the target URL
 * through the two getters. The image (and the title of the WeChat media) is accepted and
 * not kept: the share sends text only.
 */
package com.umeng.socialize.media;

public abstract class ShareContent {

	private String shareContent;
	private String targetUrl;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
	}

	protected void setTarget(String url) {
		targetUrl = url;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
