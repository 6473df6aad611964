/*
 * Stand-in for the Baidu location SDK (not served by any registry): the listener a LocationClient
 * hands its results to, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
