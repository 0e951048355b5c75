/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the share image that
 * NewsDetailActivity makes from an image URL or a drawable resource id. The stand-in's share
 * sends text only, so the image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resourceId) {
	}
}
