/*
 * Stand-in for the speech-service SDK, which can't be had here. Written from its caller in this
 * project (utils/VoiceImpl). The stand-in's microphone hears silence: startListening(listener)
 * posts to the main thread (new Handler(Looper.getMainLooper())) one report that calls
 * listener.onBeginOfSpeech() and then listener.onEndOfSpeech(); no onResult, onVolumeChanged or
 * onError follows. stopListening ends the session; a report already posted still arrives.
 * Parameters are accepted and ignored. Nothing leaves the device.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	public void setParameter(String key, String value) {
	}

	public void startListening(final RecognizerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
			}
		});
	}

	public void stopListening() {
	}
}
