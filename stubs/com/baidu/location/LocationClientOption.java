/*
 * Stand-in for the Baidu location SDK (not served by any registry): the options a LocationClient
 * reads (scan span and address type); the others are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;
	String addrType = "";
	/**
	 * Stored only: this stub's LocationClient returns device coordinates without converting them
	 * to this type, unlike the Baidu SDK.
	 */
	String coorType = "gcj02";
	String serviceName;
	boolean openGps;
	boolean cacheDisabled;
	int priority;
	int poiNumber;
	float poiDistance;
	boolean poiExtraInfo;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
