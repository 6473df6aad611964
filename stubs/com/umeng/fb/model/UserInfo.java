/*
 * Stand-in for the Umeng feedback SDK (not served by any registry): the user's contact map.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> contact = null;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
