/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry).
 * From start() until stop(), every scanSpan ms (once when it is under 1000), it takes the device's
 * fix from android.location.LocationManager (GPS provider, else network) and hands each registered
 * listener a BDLocation on the main thread: TypeGpsLocation or TypeNetWorkLocation with the fix's
 * coordinates, accuracy as radius, speed, satellites and time, or TypeCriteriaException without a
 * fix. With addrType "all" it first asks the address server (ADDRESS_URL, off the main thread)
 * for the address of the point.
 */
package com.baidu.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class LocationClient {
	static final String ADDRESS_URL = "http://api.map.baidu.com/geocoder?location=";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			request(false);
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		return request(false);
	}

	public int requestOfflineLocation() {
		return request(false);
	}

	public int requestPoi() {
		return request(true);
	}

	/**
	 * @return 0 when a location is on its way, 1 when the client is not started
	 */
	private int request(final boolean poi) {
		// Only 0 and 1 come back in this stub; the Baidu SDK also returns other codes, such as 2
		// when no listener is registered.
		if (!started) {
			return 1;
		}
		final BDLocation location = locate();
		if ("all".equals(option.addrType) && location.locType != BDLocation.TypeCriteriaException) {
			new Thread() {
				@Override
				public void run() {
					fillAddress(location);
					handler.post(new Runnable() {
						@Override
						public void run() {
							deliver(location, poi);
						}
					});
				}
			}.start();
		} else {
			deliver(location, poi);
		}
		return 0;
	}

	private void deliver(BDLocation location, boolean poi) {
		if (!started) {
			return;
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			if (poi) {
				l.onReceivePoi(location);
			} else {
				l.onReceiveLocation(location);
			}
		}
	}

	/**
	 * Reads Android's last known position directly, GPS before network, and never reads
	 * option.coorType. The Baidu SDK instead locates through its own service and returns points in
	 * the requested coordinate type, gcj02 by default.
	 */
	private BDLocation locate() {
		BDLocation location = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location fix = null;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			location.locType = BDLocation.TypeGpsLocation;
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				location.locType = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			location.locType = BDLocation.TypeCriteriaException;
			return location;
		}
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		location.speed = fix.getSpeed();
		location.satelliteNumber = fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime()));
		return location;
	}

	private static void fillAddress(BDLocation location) {
		try (InputStream in = new URL(ADDRESS_URL + location.latitude + "," + location.longitude).openStream()) {
			JSONObject a = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			location.province = a.getString("province");
			location.city = a.getString("city");
			location.district = a.getString("district");
			location.street = a.getString("street");
			location.streetNumber = a.getString("street_number");
			location.addrStr = a.getString("address");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
