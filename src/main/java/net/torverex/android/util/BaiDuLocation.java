/*
 * Wraps a location client that reports fixes with GPS, addresses and nearby points of interest.
 * onCreate must run before any other method, since it creates both the client and the shared
 * MyLocation. Callbacks merge each fix into that MyLocation under its lock, and getMyLocation
 * reads it under the same lock.
 */
package net.torverex.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiDuLocation implements BDLocationListener{
	private LocationClient mLocationClient = null;
	private MyLocation myLocation = null;
	
	public void onCreate(Context context){
		myLocation = new MyLocation();
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
	    option.setServiceName("com.baidu.location.service_v3.3");
	    option.setOpenGps(true);
	    option.setPriority(2);
	    option.setAddrType("all");
	    option.setCoorType("gcj02");
	    // 5*1000 milliseconds between periodic fixes.
	    option.setScanSpan(5*1000);
	    option.disableCache(true);
	    option.setPoiNumber(5);
	    option.setPoiDistance(1000.0f);
	    option.setPoiExtraInfo(true);
	    mLocationClient.setLocOption(option);
	}

	private void setMyLocation(BDLocation location){
		// Only GPS and network fixes are stored; any other type leaves every field from earlier
		// fixes untouched.
		boolean bHasData = false;
		synchronized (myLocation) {
			switch(location.getLocType()){
			case BDLocation.TypeGpsLocation:
				// Speed and satellites come only from GPS fixes and address fields only from
				// network fixes, so a mix keeps the latest of each.
				bHasData = true;
				//构造Gps信息
				myLocation.setSpeed(location.getSpeed());
				myLocation.setSatelliteNumber(location.getSatelliteNumber());
				break;
			case BDLocation.TypeNetWorkLocation:
				bHasData = true;
				//构造地址信息
				myLocation.setProvince(location.getProvince());
				myLocation.setCity(location.getCity());
				myLocation.setDistrict(location.getDistrict());
				myLocation.setStreet(location.getStreet());
				myLocation.setStreetNumber(location.getStreetNumber());
				myLocation.setFormatAddress(location.getAddrStr());
				break;
			default:
				break;
			}
			
			if(bHasData){
				//构造基础信息
				myLocation.setTime(location.getTime());
				myLocation.setLocType(location.getLocType());
				myLocation.setLatitude(location.getLatitude());
				myLocation.setLongitude(location.getLongitude());
				myLocation.setRadius(location.getRadius());
				//构造POI信息
				if(location.hasPoi()){
					myLocation.setPoi(location.getPoi());
				}
			}
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		setMyLocation(location);
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {  
		if (poiLocation == null) {
			return;
		}
		setMyLocation(poiLocation);
	}
	
	public void start(){
		mLocationClient.start();
	}
	
	public void stop(){
		mLocationClient.stop();
	}
	/**
	 * 请求POI信息
	 * @return
	 */
	public int requestPoi(){
		return this.mLocationClient.requestPoi();
	}
	/**
	 * 请求离线定位
	 * @return
	 */
	public int requestOfflineLocation(){
		return this.mLocationClient.requestOfflineLocation();
	}
	/**
	 * 请求定位
	 * @return
	 */
	public int requestLocation(){
		return mLocationClient.requestLocation();
	}
	/**
	 * 设置定位参数
	 * @param option
	 */
	public void setLocationClientOption(LocationClientOption option){
		mLocationClient.setLocOption(option);
	}
	
	public MyLocation getMyLocation(){
		synchronized (myLocation) {
			// Null until a GPS or network fix has been stored; otherwise the result of
			// duplicate(), taken under the lock.
			return  (myLocation.getLocType() == BDLocation.TypeNetWorkLocation ||
					myLocation.getLocType() == BDLocation.TypeGpsLocation ) ? myLocation.duplicate() : null;
		}
	}
}
