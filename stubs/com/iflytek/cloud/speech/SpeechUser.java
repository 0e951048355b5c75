/*
 * Stand-in for the speech-service SDK, which can't be had here: the login VoiceImpl makes when
 * it is built. login always succeeds: it posts listener.onCompleted(null) to the main thread
 * (new Handler(Looper.getMainLooper())). Nothing leaves the device.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

	private static final SpeechUser USER = new SpeechUser();

	private SpeechUser() {
	}

	public static SpeechUser getUser() {
		return USER;
	}

	public void login(Context context, String user, String password, String params,
			final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		});
	}
}
