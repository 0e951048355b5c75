/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the Sina Weibo single-sign-on
 * handler that NewsDetailActivity registers. It does nothing.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
