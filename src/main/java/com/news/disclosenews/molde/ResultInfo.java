/*
 * Holds a server reply as a code, a message, a data string and a user name, with no logic; the
 * logout in SettingActivity receives one but reads none of its fields.
 */
package com.news.disclosenews.molde;

public class ResultInfo {

	private int code;
	private String message;
	private String data;
	private String userName;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
