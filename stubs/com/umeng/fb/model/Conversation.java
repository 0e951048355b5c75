/*
 * Stand-in for the feedback SDK, which can't be had here: the conversation that FeedbackActivity
 * gets from FeedbackAgent.getDefaultConversation and adds the user's text to. addUserReply
 * appends the text to the JSON array string under "replies" in the SharedPreferences file
 * "feedback" (see FeedbackAgent). The public constructor is the stand-in's own, for
 * FeedbackAgent.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class Conversation {

	private final Context context;

	public Conversation(Context context) {
		this.context = context;
	}

	public void addUserReply(String text) {
		SharedPreferences prefs = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
		JSONArray replies;
		try {
			replies = new JSONArray(prefs.getString("replies", "[]"));
		} catch (JSONException e) {
			replies = new JSONArray();
		}
		replies.put(text);
		prefs.edit().putString("replies", replies.toString()).commit();
	}
}
