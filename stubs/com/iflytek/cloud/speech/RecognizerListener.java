/*
 * Stand-in for the speech-service SDK, which can't be had here: the recognizer's listener, with
 * the callbacks utils/VoiceImpl implements. See SpeechRecognizer for which ones the stand-in
 * calls.
 */
package com.iflytek.cloud.speech;

public interface RecognizerListener {
	void onVolumeChanged(int volume);

	void onResult(RecognizerResult results, boolean isLast);

	void onEvent(int eventType, int arg1, int arg2, String msg);

	void onError(SpeechError error);

	void onBeginOfSpeech();

	void onEndOfSpeech();
}
