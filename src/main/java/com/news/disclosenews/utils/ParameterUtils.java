/*
 * Stores app settings and the signed-in user's profile in Android SharedPreferences obtained from
 * BaseApplication, and builds a directory path on external storage. The notification flag lives in
 * the "setting" file. The user profile lives in the "user" file: saveUserInfo writes it field by
 * field, and getUserInfo rebuilds it from the same keys.
 */
package com.news.disclosenews.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.molde.UserInfo;

import java.io.File;

public class ParameterUtils {
	private static ParameterUtils instance;
	private static String SETTING = "setting";

	/**
	 * The instance is created lazily inside the class lock, and the lock is taken on every call.
	 * Only the user-profile methods need the instance; the other methods are static.
	 */
	public static ParameterUtils getInstance() {

		synchronized (ParameterUtils.class) {
			if (instance == null) {
				instance = new ParameterUtils();
			}
		}
		return instance;
	}

	public static void saveNotification(boolean notification) {

		SharedPreferences sharedPreferences = BaseApplication.getInstance()
				.getSharedPreferences(SETTING, Context.MODE_PRIVATE);

		sharedPreferences.edit().putBoolean("notification", notification).commit();
	}

	public static boolean getNotification() {
		SharedPreferences sharedPreferences = BaseApplication.getInstance()
				.getSharedPreferences(SETTING, Context.MODE_PRIVATE);

		// When nothing has been saved yet, the default of true applies, so notifications count as
		// enabled on a fresh install.
		return sharedPreferences.getBoolean("notification", true);
	}

	public static String getSdCardPath() {

		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Stays null when the storage state is not MEDIA_MOUNTED, so callers must check for null
		// before building file paths from it. The directory itself is not created here.
		String imagePath = null;
		if (exist) {
			File sdCardPath = Environment.getExternalStorageDirectory();
			imagePath = sdCardPath.getPath() + "/disnews";
		}


		return imagePath;
	}

	// 保存用户信息
	public void saveUserInfo(UserInfo userInfo) {

		SharedPreferences preferences = BaseApplication.getInstance()
				.getSharedPreferences("user", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// These keys must match the ones read in getUserInfo. Status is stored under "state" and
		// username under "uname", so renaming a key on one side only makes that value read back as
		// its default.
		editor.putString("userId", userInfo.getUserId());
		editor.putString("nick", userInfo.getNick());
		editor.putString("fans", userInfo.getFansNum());
		editor.putString("feed", userInfo.getFeedNum());
		editor.putString("intro", userInfo.getIntro());
		editor.putString("post", userInfo.getPostNum());
		editor.putString("read", userInfo.getReadNum());
		editor.putString("state", userInfo.getStatus());
		editor.putString("url", userInfo.getUrl());
		editor.putString("sid", userInfo.getSid());
		editor.putString("mobile", userInfo.getMobile());
		editor.putString("uname", userInfo.getUsername());
		editor.commit();
		editor.clear();
	}

	public UserInfo getUserInfo() {
		SharedPreferences preferences = BaseApplication.getInstance()
				.getSharedPreferences("user", Context.MODE_APPEND);
		UserInfo user = new UserInfo();
		user.setNick(preferences.getString("nick", ""));
		user.setUserId(preferences.getString("userId", ""));
		// Count fields default to "0" and text fields default to "". With no saved profile, the
		// result is a UserInfo whose userId is empty.
		user.setFansNum(preferences.getString("fans", "0"));
		user.setFeedNum(preferences.getString("feed", "0"));
		user.setIntro(preferences.getString("intro", ""));
		user.setPostNum(preferences.getString("post", "0"));
		user.setReadNum(preferences.getString("read", "0"));
		user.setStatus(preferences.getString("state", ""));
		user.setUrl(preferences.getString("url", ""));
		user.setSid(preferences.getString("sid", ""));
		user.setUsername(preferences.getString("uname", ""));
		user.setMobile(preferences.getString("mobile", ""));
		return user;
	}
}
