/*
 * Stand-in for the speech-service SDK, which can't be had here: a recognition result, whose JSON
 * text VoiceImpl reads with getResultString. The stand-in's recognizer hears only silence and
 * makes none; the public constructor lets a test feed one to a RecognizerListener.
 */
package com.iflytek.cloud.speech;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
