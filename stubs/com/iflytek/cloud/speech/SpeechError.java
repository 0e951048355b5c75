/*
 * Stand-in for the speech-service SDK, which can't be had here: the error VoiceImpl shows with
 * getPlainDescription(true). The stand-in's recognizer never fails, so it never makes one.
 */
package com.iflytek.cloud.speech;

public class SpeechError {

	public String getPlainDescription(boolean withCode) {
		return "";
	}
}
