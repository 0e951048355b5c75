/*
 * Stand-in for the feedback SDK, which can't be had here. Written from its caller in this project
 * (activity/FeedbackActivity). Feedback stays on the device, in the SharedPreferences file
 * "feedback" (MODE_PRIVATE):
 *   "contact"  the UserInfo's contact map as a JSON object string, written by setUserInfo
 *              (FeedbackActivity puts name + contact way under the key "");
 *   "replies"  a JSON array string of the texts given to Conversation.addUserReply, oldest first.
 * Nothing leaves the device, so sync() has nothing to do. getUserInfo returns null until
 * setUserInfo has been called once on this device.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private static final String PREFS = "feedback";
	private static final String KEY_CONTACT = "contact";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}

	public UserInfo getUserInfo() {
		String json = prefs().getString(KEY_CONTACT, null);
		if (json == null) {
			return null;
		}
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				contact.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			// A damaged entry reads as an empty contact.
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		JSONObject object = new JSONObject();
		Map<String, String> contact = info == null ? null : info.getContact();
		if (contact != null) {
			for (Map.Entry<String, String> entry : contact.entrySet()) {
				try {
					object.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				} catch (JSONException e) {
					// Only a null key fails; it is skipped.
				}
			}
		}
		prefs().edit().putString(KEY_CONTACT, object.toString()).commit();
	}

	public void sync() {
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
