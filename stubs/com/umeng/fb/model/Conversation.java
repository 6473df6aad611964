/*
 * Stand-in for the Umeng feedback SDK's conversation (not served by any registry).
 * The replies are kept on the device (the agent's SharedPreferences). sync() sends the user
 * replies not yet sent, with the contact, to the feedback server (FEEDBACK_URL) and fetches the
 * developer replies, reporting both to the listener on the main thread.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps only the unsent user replies and a count of developer replies already seen, so replies
 * reach the app only through the sync listener; the Umeng SDK's Conversation also keeps the reply
 * history and returns it from getReplyList().
 */
public class Conversation {
	public static final String FEEDBACK_URL = "http://fb.umeng.example/feedback";

	public static interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	private final SharedPreferences prefs;

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public synchronized void addUserReply(String content) {
		try {
			JSONArray unsent = new JSONArray(prefs.getString("unsent", "[]"));
			unsent.put(content);
			prefs.edit().putString("unsent", unsent.toString()).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void sync(final SyncListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<DevReply> received = new ArrayList<DevReply>();
				exchange(sent, received);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSendUserReply(sent);
							listener.onReceiveDevReply(received);
						}
					}
				});
			}
		}.start();
	}

	private synchronized void exchange(List<Reply> sent, List<DevReply> received) {
		try {
			JSONArray unsent = new JSONArray(prefs.getString("unsent", "[]"));
			StringBuilder url = new StringBuilder(FEEDBACK_URL).append("?contact=")
					.append(URLEncoder.encode(prefs.getString("contact", "{}"), "UTF-8"));
			for (int i = 0; i < unsent.length(); i++) {
				url.append("&content=").append(URLEncoder.encode(unsent.getString(i), "UTF-8"));
			}
			JSONArray devReplies;
			try (InputStream in = new URL(url.toString()).openStream()) {
				devReplies = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("dev_replies");
			}
			for (int i = 0; i < unsent.length(); i++) {
				sent.add(new Reply(unsent.getString(i)));
			}
			int known = prefs.getInt("dev_replies", 0);
			for (int i = known; i < devReplies.length(); i++) {
				received.add(new DevReply(devReplies.getString(i)));
			}
			prefs.edit().putString("unsent", "[]").putInt("dev_replies", devReplies.length()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
