/*
 * A latitude and longitude pair. Its constructor takes latitude first, while Converter's methods
 * take longitude first.
 */
package net.torverex.android.ar.library.util;

/**
 * 经纬度点
 */
public class CPoint {
	public double latitude;
	public double longitude;

	public CPoint() {
	}

	public CPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
