/*
 * Stand-in for the speech-service SDK, which can't be had here: the error VoiceImpl shows with
 * getPlainDescription(true). The stand-in's recognizer never fails; the public constructor lets
 * a test feed one to a RecognizerListener. getPlainDescription(false) is the description;
 * getPlainDescription(true) adds the code: "<description> (错误码:<code>)".
 */
package com.iflytek.cloud.speech;

public class SpeechError {

	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		String text = description == null ? "" : description;
		return withCode ? text + " (错误码:" + errorCode + ")" : text;
	}
}
