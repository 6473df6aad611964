/*
 * Holds one location result: time, fix type, coordinates, accuracy radius, speed, satellite count,
 * address parts and a POI string. Most fields can only be set; only the fix type, district,
 * street, street number and formatted address can be read back. duplicate gives an independent
 * copy.
 */
package net.torverex.android.util;

/**
 * 定位结果: 基础信息、GPS信息、地址信息和POI
 */
public class MyLocation {
	/**
	 * Kept as text exactly as it was given; nothing here parses it.
	 */
	private String time;
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;
	private String formatAddress;
	private String poi;

	/**
	 * Copies field by field. Every field is a primitive or a String, so the copy shares nothing
	 * that can change. A field added to the class must also be copied here, or duplicates will
	 * quietly lose it.
	 */
	public MyLocation duplicate() {
		MyLocation l = new MyLocation();
		l.time = time;
		l.locType = locType;
		l.latitude = latitude;
		l.longitude = longitude;
		l.radius = radius;
		l.speed = speed;
		l.satelliteNumber = satelliteNumber;
		l.province = province;
		l.city = city;
		l.district = district;
		l.street = street;
		l.streetNumber = streetNumber;
		l.formatAddress = formatAddress;
		l.poi = poi;
		return l;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSatelliteNumber(int satelliteNumber) {
		this.satelliteNumber = satelliteNumber;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}
}
