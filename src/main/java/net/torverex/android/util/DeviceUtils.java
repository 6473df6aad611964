/*
 * Reads device network facts: the type of the active network, and the Wi-Fi MAC either from the
 * kernel's file for wlan0 or from WifiManager.
 */
package net.torverex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceUtils {

	/**
	 * 当前网络类型(ConnectivityManager.TYPE_*), 无可用网络时返回-1
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 读取wlan0网卡的MAC, 读不到时返回null
	 */
	public static String getWlan0Mac() {
		// A missing file, a read error or an empty file all give null. Only the first line is
		// used, trimmed of its newline.
		try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
			String mac = reader.readLine();
			return mac == null ? null : mac.trim();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getWifiMac(Context context) {
		// Uses the application context to get the Wi-Fi service.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}
