/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the Tencent Weibo share media
 * that NewsDetailActivity fills with setShareContent and setShareImage (both from ShareContent,
 * the stand-in's own base).
 */
package com.umeng.socialize.media;

public class TencentWbShareContent extends ShareContent {
}
