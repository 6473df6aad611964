/*
 * Stand-in for the Umeng feedback SDK's agent (not served by any registry): keeps the user info
 * (its contact map) and the default conversation on the device, and syncs the conversation.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackAgent {
	private final SharedPreferences prefs;
	private final Conversation conversation;

	public FeedbackAgent(Context context) {
		prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		conversation = new Conversation(prefs);
	}

	public void sync() {
		conversation.sync(null);
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}

	public UserInfo getUserInfo() {
		String saved = prefs.getString("contact", null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			Map<String, String> contact = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				contact.put(key, json.getString(key));
			}
			UserInfo info = new UserInfo();
			info.setContact(contact);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public void setUserInfo(UserInfo info) {
		prefs.edit().putString("contact", new JSONObject(info.getContact()).toString()).commit();
	}
}
