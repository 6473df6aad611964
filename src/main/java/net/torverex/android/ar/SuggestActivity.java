/*
 * Collects a feedback message and a contact string and sends them through the Umeng feedback
 * agent. onCreate creates the agent and syncs it before initView wires up the views. The submit
 * button stays hidden until the message box has text, and submit can be triggered by that button
 * or by the keyboard's Send action in either field. submit stores the contact, posts the message
 * to the default conversation, shows a toast and closes the screen.
 */
package net.torverex.android.ar;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torverex.android.ar.library.BaseActivity;
import net.torverex.android.util.DeviceUtils;

public class SuggestActivity extends BaseActivity {

	/**
	 * Key under which the contact text is stored in the Umeng user's contact map; each submit
	 * overwrites it.
	 */
	private final static String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	private final static String EMAIL_REG = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
	private final static String QQ_REG = "^[0-9]*$";

	private Activity activity = null;
	private EditText contentEditText = null;
	private EditText userInfoEditText = null;
	private View submitView = null;
	private FeedbackAgent agent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.suggestion_layout);

		activity = this;
		agent = new FeedbackAgent(activity);
		agent.sync();
		initView();
	}

	/**
	 * Saves the contact first, so it is stored even when the message turns out empty.
	 * Whitespace-only text returns early with no toast and no finish, even though the button was
	 * visible. Any exception from the agent is only printed, and the toast and finish still
	 * follow.
	 */
	public void submit() {
		try {
			String contact_info = userInfoEditText.getEditableText().toString();
			UserInfo info = agent.getUserInfo();
			if (info == null) {
				info = new UserInfo();
			}
			Map<String, String> contact = info.getContact();
			if (contact == null)
				contact = new HashMap<String, String>();
			contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
			info.setContact(contact);
			agent.setUserInfo(info);

			String str = contentEditText.getEditableText().toString().trim();
			if (TextUtils.isEmpty(str)) {

				return;
			}
			contentEditText.getEditableText().clear();
			Conversation defaultConversation = agent.getDefaultConversation();
			defaultConversation.addUserReply(str);
			// Both callbacks are empty, so nothing below waits for or reacts to the outcome of the
			// send.
			Conversation.SyncListener listener = new Conversation.SyncListener() {
				@Override
				public void onSendUserReply(List<Reply> arg0) {
				}

				@Override
				public void onReceiveDevReply(List<DevReply> arg0) {

				}
			};
			defaultConversation.sync(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The failure toast is chosen only when getAPNType returns -1; otherwise the success toast
		// is shown, whatever happened to the send.
		if (DeviceUtils.getAPNType(activity) == -1) {
			Toast.makeText(activity, activity.getResources().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(activity, activity.getResources().getString(R.string.feedback_succ), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	public void initView() {
		findViewById(R.id.suggestion_page_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		contentEditText = (EditText) findViewById(R.id.suggestion_content);
		userInfoEditText = (EditText) findViewById(R.id.suggestion_user);
		submitView = findViewById(R.id.suggestion_page_submit_btn);
		submitView.setVisibility(View.GONE);

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Checks raw length rather than trimmed text, so spaces alone make the button
				// visible.
				if (arg0.length() > 0) {
					submitView.setVisibility(View.VISIBLE);
				} else {
					submitView.setVisibility(View.GONE);
				}
				submitView.invalidate();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		contentEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Send from the keyboard submits only while the button is shown, the same
						// rule as the button itself. Returning false lets the editor's default
						// handling run as well.
						if (submitView.getVisibility() != View.GONE) {
							if (actionId == EditorInfo.IME_ACTION_SEND) {
								submit();
							}
						}
						return false;
					}
				});
		userInfoEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (submitView.getVisibility() != View.GONE) {
							if (actionId == EditorInfo.IME_ACTION_SEND) {
								submit();
							}
						}
						return false;
					}
				});
	}
}
