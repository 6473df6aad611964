/*
 * Builds the list of AR markers for a location by fetching zone data, hotel data or both, turning
 * each record into an ArViewModel and merging them by distance. getData first serves a repeat
 * request from the static hotelList and zoneList when the position barely moved. Otherwise it
 * takes the static lock, clears those lists and refills them through ZoneInfoLoader and
 * HotelInfoLoader. For dataType 2 the loaders run on ZoneWorker and HotelWorker threads, which
 * write the static lists and set this instance's loaded flags while getData waits on waitObject
 * until both are set.
 */
package net.torverex.android.ar.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.torverex.android.ar.entity.HotelInfo;
import net.torverex.android.ar.entity.ZoneInfo;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.Zone;
import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.vsapi.VsapiZone;
import net.torverex.android.util.DeviceUtils;

public class DataManager {
	/**
	 * Values of resultCode: FAIL when no needed list loaded, SUCC_PART when only one of the two
	 * lists for dataType 2 loaded, SUCC when every list the dataType needs is non-null.
	 */
	public static final int RESULT_CODE_FAIL = 0;
	public static final int RESULT_CODE_SUCC_PART = 1;
	public static final int RESULT_CODE_SUCC = 2;
	
	/**
	 * Static, so shared by every instance: only one getData in the process refills the cached
	 * lists at a time.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	/**
	 * Position and dataType of the last load that finished without exception; -1 means nothing
	 * recorded yet, and preDataType 2 lets any later type reuse the cache.
	 */
	private static double preLat = -1;
	private static double preLng = -1;
	private static int preDataType = -1;
	
	/**
	 * Static results of the last load, shared by every instance and written by the worker threads;
	 * getData copies them to locals before the cache check so the check sees one consistent pair
	 * of references.
	 */
	private static List<HotelInfo> hotelList = null;
	private static List<VsapiZone> zoneList = null;
	/**
	 * Monitor the workers notify and getData waits on; static like the lists.
	 */
	private static Object waitObject = new Object();
	
	private int resultCode = RESULT_CODE_FAIL;	
	/**
	 * Set by the worker threads and read in getData's wait loop; volatile so that loop sees their
	 * writes.
	 */
	volatile boolean bHotelLoaded = false;
	volatile boolean bZoneLoaded = false;
	
	/**
	 * Maps the wrapped Zone to a zone marker (dataType 0) with the star rating fixed at 0.
	 */
	private ArViewModel getArViewModel(ZoneInfo info){
		Zone postalInfo = info.zone;
		
		ArViewModel ret = new ArViewModel();
		ret.setDataType(0);
		ret.setDistance(postalInfo.distance);
		ret.setId(postalInfo.id);
		ret.setiListPrice(postalInfo.iListPrice);
		ret.setiPrice(postalInfo.iPrice);
		ret.setLatitude(postalInfo.latitude);
		ret.setLongitude(postalInfo.longitude);
		ret.setsAbName(postalInfo.sAbName);
		ret.setsAddress(postalInfo.sAddress);
		ret.setsImage(postalInfo.sImage);
		ret.setsName(postalInfo.sName);
		ret.setStartRting(0);
		ret.setuContentID(postalInfo.uContentID);
		
		return ret;
	}
	
	private ArViewModel getArViewModel(VsapiZone info){
		ArViewModel ret = new ArViewModel();
		ret.setDataType(0);
		// The double distance is cast to int, dropping the fraction: 152.7 becomes 152.
		ret.setDistance((int) info.distance);
		ret.setId(info.id);
		ret.setiListPrice(info.listPrice);
		ret.setiPrice(info.price);
		ret.setLatitude(info.latitude);
		ret.setLongitude(info.longitude);
		ret.setsAbName(info.abName);
		ret.setsAddress(info.address);
		ret.setsImage(info.image);
		ret.setsName(info.name);
		//如果评价数不为0，则评分取均值，否则评分为0，表示没数据
		if(info.getRankUsers() != 0){
			ret.setStartRting(info.getRank() / info.getRankUsers());	
		}
		else{
			ret.setStartRting(0);	
		}
		ret.setuContentID(info.contentID);
		
		return ret;
	}
	
	
	private ArViewModel getArViewModel(HotelInfo info){
		ArViewModel ret = new ArViewModel();
		// dataType 1 marks hotel markers, 0 marks zone markers.
		ret.setDataType(1);
		ret.setDistance((int) info.distance);
		ret.setId(info.zhuNaId);
		// Both prices are minPrice times 100: 258 becomes 25800, and a missing price parsed as -1
		// becomes -100.
		ret.setiListPrice(info.minPrice * 100);
		ret.setiPrice(info.minPrice * 100);
		ret.setLatitude(info.googleLat);
		ret.setLongitude(info.googleLng);
		ret.setsAbName(info.title);
		ret.setsAddress(info.address);
		ret.setsImage(info.picture);
		ret.setsName(info.title);
		// The hotel star level is used as the rating; uContentID is always 0 for hotels.
		ret.setStartRting(info.level);
		ret.setuContentID(0);
		
		return ret;
	}
	
	public int getResultCode(){
		return resultCode;
	}
		
	/**
	 * Returns null without network, with a 0 coordinate, when another thread holds the lock, or
	 * when loading throws; otherwise the list from getResult, itself null if the needed list did
	 * not load. Hotels are requested at count, zones at count * 5, and zones with no price are
	 * dropped in getResult.
	 */
	public List<ArViewModel> getData(Context context, double lat, double lng, int range, int count, int dataType) {
		List<ArViewModel> retList = null;
		
		//如果无网络，或者参数错误，则返回null
		if(DeviceUtils.getAPNType(context) == -1 || lat == 0 || lng == 0){
			return retList;			
		}
		
		//如果请求经纬度与上一次相近(相差20米)，且数据类型相同，则直接返回上次的查找结果
		List<HotelInfo> hotels = hotelList;
		List<VsapiZone> zones = zoneList;
		// Both lists must be non-empty, so only a previous dataType 2 load can be reused; it then
		// serves requests of any type.
		if(preLat != -1 && preLng != -1
				&& zones != null && hotels != null
				&& zones.size() > 0 && hotels.size() > 0
				&& ArUtils.getDistance(lat, lng, preLat, preLng) < 20
				&& (preDataType == 2 || preDataType == dataType)
				){
			retList = getResult(hotels, zones, dataType, count);
			return retList;
		}
		
		//同一时间只允许一个线程执行本方法
		if(!lock.tryLock()) {   
			return retList;
		}
		
		//重置数据
		bHotelLoaded = false;
		bZoneLoaded = false;
		hotelList = null;
		zoneList = null;
		
		//获取MAC
		String mac = DeviceUtils.getWlan0Mac();					
		if (mac == null) {
			mac = DeviceUtils.getWifiMac(context);
		}
		
		//创建装载对象
		ZoneInfoLoader zoneLoader = new ZoneInfoLoader(Config.SERVER, context.getPackageName(), mac);
		HotelInfoLoader hotelLoader = new HotelInfoLoader();
		
		try{
			if(dataType == 1){//只查找酒店信息
				hotelList = hotelLoader.getData(lat, lng, range, count, 0);
				if(hotelList != null){
					resultCode = RESULT_CODE_SUCC;			
				}
			}
			else if(dataType == 0){//只查找邮你信息
				zoneList = zoneLoader.getData(lat, lng, range, count * 5, 0);
				if(zoneList != null){
					resultCode = RESULT_CODE_SUCC;			
				}
			}
			else if(dataType == 2){//查找所有数据：邮你+酒店
				//开2个线程分别搜索数据
				HotelWorker hotelWorker = new HotelWorker(waitObject, hotelLoader);
				hotelWorker.setRequest(lat, lng, range, count, 0);
				ZoneWorker zoneWorker = new ZoneWorker(waitObject, zoneLoader);
				zoneWorker.setRequest(lat, lng, range, count * 5, 0);
				hotelWorker.start();
				zoneWorker.start();
				
				synchronized(waitObject){
					try {
						//两个线程都完成后才继续，避免通知先于等待而丢失
						while(!(bHotelLoaded && bZoneLoaded)){
							waitObject.wait();
						}
					} catch (Exception e){
					}
				}
			}
			
			// Example: dataType 2 with zones loaded and hotels null gives SUCC_PART; dataType 1
			// needs only hotelList non-null for SUCC.
			if((zoneList != null || dataType == 1) && (hotelList != null || dataType == 0)){
				resultCode = RESULT_CODE_SUCC;
			}
			else if(zoneList != null || hotelList != null)
			{
				resultCode = RESULT_CODE_SUCC_PART;
			}
			else{
				resultCode = RESULT_CODE_FAIL;
			}
			
			retList = getResult(hotelList, zoneList, dataType, count);
						
			//记录上一此执行结果
			preDataType = dataType;
			preLat = lat;
			preLng = lng;
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		finally{
			// Released in finally, so an exception in a loader cannot leave later calls returning
			// null forever.
			lock.unlock();
		}
		
		return retList;
	}
	
	/**
	 * Converts the raw lists for dataType: all hotels in server order, or only zones with price >
	 * 0; for type 2 it merges up to 13 priced zones and 12 hotels into one list ordered by
	 * distance. Returns null when the needed list, or both lists for type 2, are null.
	 */
	private List<ArViewModel> getResult(List<HotelInfo> hotelList, List<VsapiZone> zoneList, int dataType, int count){
		List<ArViewModel> retList = null;
		
		if(dataType == 1){
			if(hotelList != null){
				retList = new ArrayList<ArViewModel>();
				for(HotelInfo hotelInfo : hotelList){
					ArViewModel arInfo = getArViewModel(hotelInfo);	
					retList.add(arInfo);			
				}
			}
		}
		else if(dataType == 0){
			if(zoneList != null){
				retList = new ArrayList<ArViewModel>();
				for(VsapiZone postalInfo : zoneList){
					if(postalInfo.price > 0){//只取有价格的
						ArViewModel arInfo = getArViewModel(postalInfo);	
						retList.add(arInfo);							
					}
				}
			}
		}
		else if(dataType == 2){
			if(hotelList != null || zoneList != null){
				retList = new ArrayList<ArViewModel>();
				ArViewModel arInfo;
				int listCount = 0;
				if(zoneList != null){
					for(VsapiZone postalInfo : zoneList){
						if(postalInfo.price > 0){//只取有价格的
							listCount++;
							arInfo = getArViewModel(postalInfo);
							addArViewModel(retList, arInfo);	
							// listCount rises only for priced zones, so the cap of 13 counts kept
							// entries, not scanned ones.
							if(listCount >= 13){
								break;
							}
						}
					}
				}
				
				// Reset so hotels get their own cap of 12; they go into the same list,
				// interleaving with zones by distance.
				listCount = 0;
				if(hotelList != null){
					for(HotelInfo hotelInfo : hotelList){
						listCount++;
						arInfo = getArViewModel(hotelInfo);	
						addArViewModel(retList, arInfo);	

						if(listCount >= 12){
							break;
						}
					}
				}				
			}
		}
		
		return retList;
	}
	
	/**
	 * Inserts before the first element with a larger distance, keeping the list ascending; equal
	 * distances go after existing ones. Example: [50, 120] plus 80 gives [50, 80, 120]. Each
	 * insert scans linearly, so building n items costs O(n^2).
	 */
	private void addArViewModel(List<ArViewModel> list, ArViewModel info){
		boolean bAdd = false;
		
		//按距离排序
		int size = list.size();
		for(int i = 0; i < size; i++){
			if(info.distance < list.get(i).distance){
				list.add(i, info);
				bAdd = true;
				break;
			}
		}
		
		if(!bAdd){
			list.add(info);
		}
		
	}
	
	/**
	 * Thread for one zone request set through setRequest, which must be called before start. It
	 * stores the result in the static zoneList and sets bZoneLoaded even when the loader returned
	 * null, so getData never waits on a failed request.
	 */
	class ZoneWorker extends Thread{		
		Object waitObject;
		ZoneInfoLoader loader = null;
		double lat;
		double lng;
		long radius;
		int pageSize;
		int pageIndex;
		
		public ZoneWorker(Object waitObject, ZoneInfoLoader loader){
			this.waitObject = waitObject;
			this.loader = loader;
		}
		
		public void setRequest(double lat, double lng, long radius, int pageSize, int pageIndex){
			this.lat = lat;
			this.lng = lng;
			this.radius = radius;
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}
		
		@Override
		public void run() {	
			Log.d("AR", "zoneLoader: start " + System.currentTimeMillis());
			
			zoneList = loader.getData(lat, lng, radius, pageSize, pageIndex);
		
			Log.d("AR", "zoneLoader: end " + System.currentTimeMillis());
			
			// The flag is set after zoneList is written, so the waiter sees the list once the flag
			// is true. Whichever worker finishes second sees both flags and wakes getData; if both
			// notify, getData's loop simply rechecks.
			bZoneLoaded = true;
			if (bZoneLoaded && bHotelLoaded) {
				synchronized(waitObject){
					waitObject.notifyAll();
				}
			}
		}			
	}

	/**
	 * Same pattern as ZoneWorker for hotels: setRequest before start, result into the static
	 * hotelList, then bHotelLoaded and a notify once both flags are set.
	 */
	class HotelWorker extends Thread{		
		Object waitObject;
		HotelInfoLoader loader = null;
		double lat;
		double lng;
		long radius;
		int pageSize;
		int pageIndex;
		
		public HotelWorker(Object waitObject, HotelInfoLoader loader){
			this.waitObject = waitObject;
			this.loader = loader;
		}
		
		public void setRequest(double lat, double lng, long radius, int pageSize, int pageIndex){
			this.lat = lat;
			this.lng = lng;
			this.radius = radius;
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}
		
		@Override
		public void run() {	
			Log.d("AR", "hotelLoader: start " + System.currentTimeMillis());
			
			hotelList = loader.getData(lat, lng, radius, pageSize, pageIndex);
		
			Log.d("AR", "hotelLoader: end " + System.currentTimeMillis());
			
			bHotelLoaded = true;
			if (bZoneLoaded && bHotelLoaded) {
				synchronized(waitObject){
					waitObject.notifyAll();
				}
			}
		}			
	}
}
