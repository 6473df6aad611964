/*
 * Wraps a Baidu LocationClient and reports position changes by broadcast. startLocation polls
 * every second, and the first recognised fix switches polling to once a minute through
 * reSetLocation. Each fix more than 100 m from the stored coordinates updates them and broadcasts
 * an Intent with action ACTION_NAME and boolean extra LOC_RESULT. Cached fixes update the
 * coordinates silently, and repeated other results trigger a broadcast whose flag shows whether
 * coordinates are known; stopLocation ends polling.
 */
package net.torverex.android.ar.library.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位类。
 */
public class Location {

	private static final String TAG = "Location";
	
	private int TIME = 1000 * 60;		//一分钟
	private int DISTANCE = 100;			//一百米
	public static final String LOC_RESULT = "result";
	private String ACTION_NAME = "torverex location";
	private Context context;
	
	private LocationClient mLocationClient;
	private double latitude, longitude;
	private BDLocation location;
	
	public Location(Context context) {
		this.context = context;
	}
	
	public void setDBLocation(BDLocation bdLocation){
		this.location=bdLocation;
	}
	
	/**
	 * 开始定位。
	 */
	public void startLocation() {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setPriority(1);
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		
		mLocationClient.registerLocationListener(new BDLocationListener() {
			int receiveTimes = 0;
			@Override
			public void onReceivePoi(BDLocation bdLocation) {
			}
			
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				receiveTimes ++;
				if (bdLocation != null) {
					int retCode = bdLocation.getLocType();
					if (retCode == BDLocation.TypeNetWorkLocation || retCode == BDLocation.TypeOffLineLocation || retCode == BDLocation.TypeGpsLocation) {
						setDBLocation(bdLocation);
						Log.i(TAG, "定位成功");
						
						// Zero coordinates mean nothing is stored yet, so the interval switch
						// happens once, and a cached fix stored earlier skips it; the distance
						// from (0,0) then exceeds 100 m, so the first fix is broadcast unless it
						// lies within 100 m of (0,0).
						if(latitude == 0 && longitude == 0) {
							reSetLocation();
						}
						if(ArUtils.getDistance(
								latitude,
								longitude,
								bdLocation.getLatitude(), bdLocation.getLongitude()) > DISTANCE){
							latitude = bdLocation.getLatitude();
							longitude = bdLocation.getLongitude();
							sendResult(context, true);
							Log.i(TAG, "位置变化超过" + DISTANCE + "米，发出通知");
						}
					} else if (retCode == BDLocation.TypeCacheLocation) {
						latitude = bdLocation.getLatitude();
						longitude = bdLocation.getLongitude();
						Log.i(TAG, "缓存经纬度" + latitude + "，" + longitude);
					} else if(receiveTimes > 10) {
						receiveTimes = 0;
						// Reports true while earlier coordinates are stored, and false if either
						// coordinate is 0.
						sendResult(context, latitude == 0 || longitude == 0 ? false : true);
						Log.i(TAG, "反复定位失败，发出定位失败的通知");
					}
				}
			}
		});
		
		mLocationClient.start();
	}
	
	/**
	 * 重新设置。
	 */
	private void reSetLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("gcj02");
		option.setPriority(1);
		option.setScanSpan(TIME);
		mLocationClient.setLocOption(option);
		
		Log.i(TAG, "定位成功后，每隔" + TIME + "毫秒定位一次");
	}
	
	private void sendResult(Context context, boolean result) {
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(LOC_RESULT, result);
		context.sendBroadcast(mIntent);
	}
	
	public void stopLocation() {
		if(mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			Log.i(TAG, "停止定位");
		}
	}

	/**
	 * 获取纬度。
	 */
	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * 获取经度。
	 */
	public double getLongitude() {
		return longitude;
	}
	
	public String getACTION_NAME() {
		return ACTION_NAME;
	}

	/**
	 *  确保每次调用之前都已经是监听到定位请求之后。
	 */
	public String getRadius() {
		// Accuracy radius of the last recognised fix, truncated to a whole number, or an empty
		// string before any; cached fixes do not update it.
		return location != null ? (int) location.getRadius() + "" : "";
	}
}
