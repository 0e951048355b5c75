/*
 * Stand-in for the feedback SDK, which can't be had here: the user's contact details that
 * FeedbackActivity reads from and gives to FeedbackAgent (getUserInfo/setUserInfo). A plain
 * holder of the contact map; FeedbackAgent.setUserInfo keeps it on the device.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
