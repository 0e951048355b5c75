/*
 * Stand-in for the speech-service SDK, which can't be had here: the listener VoiceImpl gives to
 * SpeechUser.login. The stand-in calls only onCompleted(null) (login succeeded).
 */
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}
