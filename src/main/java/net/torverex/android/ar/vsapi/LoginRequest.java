/*
 * Builds a login call's parameters from a MAC address and a package name. user, pass and ua are
 * sent empty, class is android and type is 1, in a new map on every toMap call.
 */
package net.torverex.android.ar.vsapi;

import java.util.HashMap;
import java.util.Map;

//Request
public class LoginRequest {
	String mac = "";
	String packageName = "";

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Map<String, String> toMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("user", "");
		params.put("pass", "");
		params.put("class", "android");
		params.put("ua", "");
		params.put("app", packageName);
		params.put("type", "1");
		return params;
	}
}
