/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here. Written from its callers in
 * this project (NewsDetailActivity shares; UserLoginActivity and UserFragment sign in).
 *
 * Share: setShareContent/setShareImage/setShareMedia keep the content; openShare(activity, b)
 * starts Android's chooser, startActivity(Intent.createChooser(send, "分享")), where send is an
 * Intent.ACTION_SEND of type "text/plain" whose Intent.EXTRA_TEXT is the text given to
 * setShareContent, or, when that is empty, the last share media's text. If the last share media
 * has a target URL that the text does not already hold, it is appended after a space. A test
 * reads the started chooser Intent and its Intent.EXTRA_INTENT. Images are not sent.
 *
 * Sign-in: doOauthVerify(context, platform, listener) calls listener.onStart(platform), then, at
 * once and on the caller's thread, listener.onComplete(bundle, platform), where bundle's "uid" is
 * the id this device keeps for that platform: a random UUID made on first use and kept in the
 * SharedPreferences file "socialize_uid" (MODE_PRIVATE) under the key platform.name(), e.g.
 * "SINA", "QZONE". Nothing leaves the device.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.UUID;

public class UMSocialService {

	private static final String UID_PREFS = "socialize_uid";

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private ShareContent shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(ShareContent media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceShowPanel) {
		String text = shareContent;
		if (TextUtils.isEmpty(text) && shareMedia != null) {
			text = shareMedia.getShareContent();
		}
		if (text == null) {
			text = "";
		}
		String url = shareMedia == null ? null : shareMedia.getTargetUrl();
		if (!TextUtils.isEmpty(url) && !text.contains(url)) {
			text = text.length() == 0 ? url : text + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		SharedPreferences prefs = context.getSharedPreferences(UID_PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(platform.name(), null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString(platform.name(), uid).commit();
		}
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onComplete(value, platform);
	}
}
