/*
 * Stand-in for the Umeng update SDK's agent (not served by any registry).
 * update(context) checks in the background, once the caller's settings are in place: it asks the
 * update server (CHECK_URL) whether a version newer than the app's versionCode exists, then hands
 * the status to the listener on the main thread and, with auto popup on, shows the dialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class UmengUpdateAgent {
	static final String CHECK_URL = "http://update.umeng.example/check_update";

	private static boolean updateAutoPopup = true;
	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener = null;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(final Context context) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final boolean onWifi = isWifi(context);
				new Thread() {
					@Override
					public void run() {
						final UpdateResponse response = new UpdateResponse();
						final int status = check(context, onWifi, response);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (updateListener != null) {
									updateListener.onUpdateReturned(status, status == 0 ? response : null);
								}
								if (status == 0 && updateAutoPopup) {
									showUpdateDialog(context, response);
								}
							}
						});
					}
				}.start();
			}
		});
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static int check(Context context, boolean onWifi, UpdateResponse response) {
		if (updateOnlyWifi && !onWifi) {
			return 2;
		}
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// The stub sends only the package name and version code, while the Umeng SDK also
			// sends the app key it reads from the manifest's UMENG_APPKEY meta-data.
			String url = CHECK_URL + "?package=" + context.getPackageName() + "&version_code=" + versionCode;
			try (InputStream in = new URL(url).openStream()) {
				JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				if (!answer.getBoolean("update")) {
					return 1;
				}
				response.version = answer.getString("version");
				response.updateLog = answer.getString("update_log");
				response.path = answer.getString("path");
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stub hands the path to whatever app handles ACTION_VIEW for it,
						// unlike the Umeng SDK, which downloads the APK itself and shows the
						// progress in a notification.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
