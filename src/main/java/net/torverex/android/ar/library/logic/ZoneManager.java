/*
 * Fetches zone lists from a remote service for a circle or a rectangle of coordinates, and caches
 * each reply as an XML file for a day. State is static and shared: initEnv fills in the MAC,
 * package name and cache folders, then login stores the session that each zone request sends. The
 * private getZones builds a cache path from its query and uses that file when it is fresh and
 * reports success. Otherwise it downloads to a temporary file that replaces the cache only on a
 * success code. The nearby helpers convert degrees to service units, then rectify each returned
 * position and compute its distance.
 */
package net.torverex.android.ar.library.logic;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.android.util.http.client.EasyHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.LoginData;
import net.torverex.android.ar.library.entity.VsapiRetCode;
import net.torverex.android.ar.library.entity.Zone;
import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.CPoint;
import net.torverex.android.ar.library.util.MapUtil;
import net.torverex.android.ar.library.util.VsapiHttpClients;
import net.torverex.android.ar.library.util.XMLReader;

public class ZoneManager {
	private static final String TAG = "ZoneManager";
	
	/**
	 * Session ID from the last login whose reply parsed; it is null until then and is sent with
	 * each zone request.
	 */
	public static String m_sSession =null;
	/**
	 * Wi-Fi MAC address read in initEnv and sent as the login's mac parameter.
	 */
	public static String m_sMac = null;
	public static String m_sPackageName = null;
	/**
	 * External-storage cache folder, which getCacheFolder prefers whenever the SD card is mounted.
	 */
	public static String m_sdCacheFolder = null;
	/**
	 * Internal cache folder, used when the SD card is not mounted.
	 */
	public static String m_backupCacheFolder = null;
	/**
	 * Last segment of the package name, used as the folder name under both cache roots.
	 */
	public static String m_mainCacheFolder = "";
	/**
	 * A cache file counts as fresh for 24 hours: 24 * 3600000 ms = 86,400,000 ms.
	 */
	private final static long CACHE_TIME = 24 * 3600000;	
	//缓存目录按坐标分块时去掉低10位
	private final static long ZONE_MASK = ~0x3ffL;
	
	/**
	 * 判断SD卡是否可用
	 * @return
	 */
	public static boolean isSdcardMounted() {
		// Only the exact mounted state counts, so read-only media is treated as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 判断缓存可否使用
	 * @param file
	 * @return
	 */
	public static boolean isValidCache(File file) {
		boolean bValid = false;
		
		// A missing file is never valid, so the first request for a query always goes to the
		// network.
		if(file.exists()) {					
			long lFileTime = file.lastModified();
    		// The file is valid while its age is under CACHE_TIME: a file modified 23 hours ago
    		// passes and one from 25 hours ago does not. A timestamp in the future gives a
    		// negative age and also passes.
    		if(CACHE_TIME > (System.currentTimeMillis() - lFileTime)) {	    			
    			bValid = true;
			}
		}
		
		return bValid;
	}
	
	/**
	 * 判断缓存可否使用
	 * @param filename
	 * @return
	 */
	public static boolean isValidCache(String filename) {
		return isValidCache(new File(filename));
	}
	
	/**
	 * 初始化ZoneManager中缓存相关的变量
	 * @param ctx context
	 */
	public static void initEnv(Context ctx) {		
		// initEnv must run before getCacheFolder, login or any zone query, because until then the
		// folder fields and the MAC are null.
		WifiManager wfManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wfInfo = wfManager.getConnectionInfo();
		m_sMac = wfInfo.getMacAddress();
		m_sPackageName = ctx.getPackageName();		
		
		// Takes the part after the last dot, so for a package a.b.app the folder is app; with no
		// dot, or with a trailing dot, the whole name is kept.
		int i = m_sPackageName.lastIndexOf('.');
		m_mainCacheFolder = m_sPackageName;
		if(i >= 0 && i != m_sPackageName.length() - 1) {
			m_mainCacheFolder = m_mainCacheFolder.substring(i + 1);
		}
		//内部缓存目录
		m_backupCacheFolder = ctx.getCacheDir().getAbsolutePath() + "/" +  m_mainCacheFolder + "/cache";
		File f = new File(m_backupCacheFolder);
		// mkdirs also creates any missing parent folders; its return value is not checked.
		f.mkdirs();
		//SD卡目录 
		m_sdCacheFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + m_mainCacheFolder + "/cache";
        File f1 = new File(m_sdCacheFolder);
        f1.mkdirs();
	}
	
	/**
	 * 获取当前缓存存放的目录
	 * @return
	 */
	public static String getCacheFolder() {
		String cacheFolder;
		// The mount state is checked on each call, so the chosen folder can change between calls,
		// and cache files written under one root are not found under the other.
		if(isSdcardMounted()) {
			File f = new File(m_sdCacheFolder);
			if(!f.exists()) {
				// Recreates the SD folder in case it was removed after initEnv.
				f.mkdirs();
			}
			cacheFolder = m_sdCacheFolder;
		} else {
			cacheFolder =  m_backupCacheFolder;
		}
		
		return cacheFolder;
	}
	
	
	/**
	 * 发起登录请求
	 * @return int 操作状态：0：成功；非0：失败
	 * 如果登录成功，<code>m_sSession</code>会被赋值
	 */
	public static int login() {
		// The user, password and UA parameters are sent empty; the device is identified only by
		// its MAC and the app by its package name.
		String sUser = "";
		String sPwd = ""; 
		String sClass = "android";
		String sUa = "";
		String sType = "1";
		EasyHttpClient client = VsapiHttpClients.getClient(VsapiHttpClients.ClientType.login);
		client.addRequestData("mac", m_sMac);
		client.addRequestData("user", sUser);
		client.addRequestData("pass", sPwd);
		client.addRequestData("class", sClass);
		client.addRequestData("ua", sUa);
		client.addRequestData("app", m_sPackageName);
		client.addRequestData("type", sType);
		// The reply is written to login.xml in the current cache folder and then parsed from
		// there.
		String fileName = getCacheFolder() + "/login.xml";											
		client.setTargetPath(fileName);
		int ret = client.execute();
		// Only a zero result from execute counts as a completed download; any other value is
		// returned unchanged and leaves m_sSession as it was.
		if(ret == 0) {
			File f = new File(fileName);
			InputStream is = null;
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(is != null) {
				try {
					LoginData loginData = XMLReader.readLoginData(is);
					m_sSession = loginData.m_sSession;					
				} catch (Exception e) {					
					e.printStackTrace();
					// A reply that can't be read gives no session: the login failed.
					ret = -1;
				} finally {
					try {
						// Errors on close are ignored because the data has already been read.
						is.close();
					} catch (IOException e) {
					}
				}
			}		
		}
		
		return ret;
	}
	
	/**
	 * 获取缓存文件的路径
	 * @return
	 */
	private static String getCacheFilePath(String columnIDs, String contentID, String asKeyword, String region, String product, String pageIndex, String pageSize, String sort) {
		// region is either lon,lat,distance or lon1,lat1,lon2,lat2, as built by the two public
		// getZones overloads.
		String[] area = region.split(",");
		long longitude1 = 0, latitude1 = 0, longitude2 = 0, latitude2 = 0;
		long distance = 0;
		
		// Any other part count, or a part that is not a whole number, leaves the values not yet
		// parsed at zero, so such queries fall back to zero coordinates in the folder name.
		if(area.length ==3 || area.length == 4) {
			try {
				longitude1 = Long.valueOf(area[0]);
				latitude1 = Long.valueOf(area[1]);
				
				if(area.length == 3) {
					distance = Long.valueOf(area[2]);
				} else if(area.length == 4) {
					longitude2 = Long.valueOf(area[2]);
					latitude2 = Long.valueOf(area[3]);					
				}
			} catch(NumberFormatException ex) {
				
			}
		}
		
		String cacheFolder = getCacheFolder() + "/zone";
		// The first folder level is keyed on the filters, and null arguments appear as the text
		// null. The nearby queries pass no columns and no keyword, so their folder is _0_0_null.
		String mainFolder = columnIDs.replace(",", "_") + "_" + contentID + "_" + product + "_" + asKeyword;
		cacheFolder = cacheFolder + "/" + mainFolder;
		// Masking with ZONE_MASK clears the low 10 bits and snaps each coordinate down to a
		// multiple of 1024, so 416000123 becomes 416000000. A cached reply for one point is
		// therefore reused for any point in the same block, while the distance is kept exactly.
		String subFolder = (longitude1 & ZONE_MASK) + "_" + (latitude1 & ZONE_MASK) + "_" + (longitude2 & ZONE_MASK) + "_" + (latitude2 & ZONE_MASK) + "_" + distance;
		cacheFolder = cacheFolder + "/" + subFolder;
		File f = new File(cacheFolder);
		if(!f.exists()) {
			f.mkdirs();
		}
		
		// The file name is keyed on paging and sort, for example 0_20_1.xml for page 0, size 20,
		// sort 1.
		String fileName = pageIndex + "_" + pageSize + "_" + sort + ".xml";
		String cacheFile = cacheFolder + "/" + fileName;
		
		return cacheFile;
	}
	
	
	/**
	 * Returns the zones for one query, preferring a fresh cache file and falling back to the
	 * network. If the network call does not complete, the list read from the cache is returned,
	 * which may be null.
	 */
	private static List<Zone> getZones(String columnIDs, String contentID, String asKeyword, String region, String product, 
			String pageIndex, String pageSize, String sort) throws Exception {
		List<Zone> zones = null;
		String fileName = getCacheFilePath(columnIDs, contentID, asKeyword, region, product, pageIndex, pageSize, sort);	
		// Starts at -1, which matches neither success code, so unless the cache read sets 100 or 0
		// the network request follows.
		VsapiRetCode retCode = new VsapiRetCode();
		
		//获取缓存文件
		if(isValidCache(fileName)) {
			File file = new File(fileName);
			// A read or parse error here goes to the caller instead of falling back to the
			// network.
			try (InputStream in = new FileInputStream(file)) {
				zones = XMLReader.readZones(in, retCode);
			}
		}
		
		//缓存无效，则发起网络请求
		if((100 != retCode.m_iRetCode) && (retCode.m_iRetCode != 0)) {
			EasyHttpClient client =  VsapiHttpClients.getClient(VsapiHttpClients.ClientType.zoneList);
			client.addRequestData("session", m_sSession);       //登录返回的session
			client.addRequestData("area", region); 		        //查询区域
			client.addRequestData("keyword", asKeyword);
			client.addRequestData("column", columnIDs);        //栏目编号清单
			client.addRequestData("content", contentID);       //内容编号
			client.addRequestData("start", pageIndex);
			client.addRequestData("length", pageSize);
			client.addRequestData("product", product);
			client.addRequestData("sort", sort);
			// Downloading to a .tmp file keeps the existing cache file intact until a reply has
			// parsed with a success code.
			String tmpFileName = fileName + ".tmp";
			client.setTargetPath(tmpFileName);
			int ret = client.execute();
			if(ret == 0) {
				File file = new File(tmpFileName);
				try (InputStream in = new FileInputStream(file)) {
					zones = XMLReader.readZones(in, retCode);
				}
				// A reply with a failing code is deleted, but the zones parsed from it are still
				// returned. A successful reply is renamed onto the cache path, so its fresh
				// timestamp starts a new 24-hour lifetime.
				if((100 != retCode.m_iRetCode) && (retCode.m_iRetCode != 0)) {
					new File(tmpFileName).delete();
				} else {
					File fCache = new File(tmpFileName);
					fCache.renameTo(new File(fileName));
				}
			}
		} 
		
		return zones;
	}
	
	/**
	 * 获取Zone信息(用于中心点查询)
	 * @param aiColumnIDs		栏目编号清单，可为null
	 * @param aiContentID		内容编号
	 * @param asKeyword			关键字
	 * @param longitude1		中心点经度（度乘以3600000）
	 * @param latitude1			中心点纬度（度乘以3600000）
	 * @param alDistance		查询半径
	 * @param aiProduct			产品线编号
	 * @param aiPage			分页号
	 * @param aiPageSize		分页条目数
	 * @param aiSort			排序规则
	 * @return List<Zone>
	 * @throws Exception
	 */
	public static List<Zone> getZones(int[] aiColumnIDs, int aiContentID, String asKeyword, long longitude1, long latitude1, long alDistance, int aiProduct, int aiPage, int aiPageSize, int aiSort) throws Exception {
		// With null column IDs, colIds stays empty and the column parameter is sent as an empty
		// string.
		String colIds = "";
		
		if(aiColumnIDs != null) {
			for(int i = 0; i < aiColumnIDs.length; i++) {
				if(i > 0) {
					colIds += ",";
				}
				// IDs are joined with commas, so {3, 7} becomes 3,7.
				colIds += aiColumnIDs[i];
			}
		}
		
		String contentId = String.valueOf(aiContentID);
		String keyword = asKeyword;
		// This three-part region makes getCacheFilePath read the third value as a distance.
		String region = "" + longitude1 + "," + latitude1 + "," + alDistance;
		String product = String.valueOf(aiProduct);
		String pageIndex = String.valueOf(aiPage);
		String pageSize = String.valueOf(aiPageSize);
		String sort = String.valueOf(aiSort);
		
		return getZones(colIds, contentId, keyword, region, product, pageIndex, pageSize, sort);
	}
	
	/**
	 * 获取Zone信息(用于方块区域查询)
	 * @param aiColumnIDs		栏目编号清单
	 * @param aiContentID		内容编号
	 * @param asKeyword			关键字
	 * @param longitude1		区域第一个点的经度（度乘以3600000）
	 * @param latitude1			区域第一个点的纬度（度乘以3600000）
	 * @param longitude2		区域第二个点的经度（度乘以3600000）
	 * @param latitude2			区域第二个点的纬度（度乘以3600000）
	 * @param aiProduct			产品线编号
	 * @param aiPage			分页号
	 * @param aiPageSize		分页条目数
	 * @param aiSort			排序规则
	 * @return List<Zone>
	 * @throws Exception
	 */
	public static List<Zone> getZones(int[] aiColumnIDs, int aiContentID, String asKeyword, long longitude1, long latitude1, long longitude2, long latitude2, int aiProduct, int aiPage, int aiPageSize, int aiSort) throws Exception {
		String colIds = "";
		
		// Unlike the center-point overload, this one reads aiColumnIDs without a null check, so
		// callers must pass an array, which may be empty.
		for(int i = 0; i < aiColumnIDs.length; i++) {
			if(i > 0) {
				colIds += ",";
			}
			colIds += aiColumnIDs[i];
		}
		
		String contentId = String.valueOf(aiContentID);
		String keyword = asKeyword;
		// This four-part region makes getCacheFilePath read two corner points and leave the
		// distance at zero.
		String region = "" + longitude1 + "," + latitude1 + "," + longitude2 + "," + latitude2;
		String product = String.valueOf(aiProduct);
		String pageIndex = String.valueOf(aiPage);
		String pageSize = String.valueOf(aiPageSize);
		String sort = String.valueOf(aiSort);
		
		return getZones(colIds, contentId, keyword, region, product, pageIndex, pageSize, sort);
	}
	
	/**
	 * 获取指定经纬度附近的门店信息
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param length 返回的记录数上限
	 * @return List<ArViewModel>
	 * @throws Exception
	 */
	public static List<? extends ArViewModel> getNearbyZones(Context context, double latitude, double longitude, int length) throws Exception {
		// Converts degrees to service units by multiplying by 3,600,000, so 116.4 becomes
		// 419040000, with longitude passed first. It queries a fixed radius of 1000000 with no
		// column, content or keyword filter, page 0 and sort 1.
		List<Zone> zones = getZones(null, 0, null, (long)(3600 * 1000 * longitude), (long)(3600 * 1000 * latitude), 1000000, 0, 0, length, 1);

		//纠偏并更新门店的距离
		if (zones != null) {
			for (int i = 0; i < zones.size(); i++) {
				Zone zone = zones.get(i);
				// Zones with a zero latitude or longitude skip rectification and keep whatever
				// distance they arrived with.
				if (zone.latitude != 0 && zone.longitude != 0) {
					//使用纠偏函数转换返回的坐标
					CPoint cPoint = MapUtil.getRectifyPoint(zone.latitude, zone.longitude);
					zone.latitude = cPoint.getLatitude();
					zone.longitude = cPoint.getLongitude();
					Log.i("js673", zone.sAbName + "-\ufffd\ufffd\u01ab\ufffd\ufffd\u03b3\ufffd\ufffd:" + zone.latitude + "," + zone.longitude);
					
					// The distance is measured from the rectified position to the caller's point
					// and truncated to an int.
					zone.distance = (int)ArUtils.getDistance(zone.latitude, zone.longitude, latitude, longitude);
				}
				Log.i(TAG, zone.toString());
			}
		}
		
		return zones;
	}
	
	/**
	 * 获取指定经纬度附近的门店信息
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param radius 查询半径
	 * @param length 返回的记录数上限
	 * @return List<Zone>
	 * @throws Exception
	 */
	public static List<Zone> getNearbyZones(Context context, double latitude, double longitude, int radius, int length) throws Exception {
		m_backupCacheFolder = context.getCacheDir().getAbsolutePath();
		
		// The same query as the other overload, except that the radius comes from the caller.
		List<Zone> zones = getZones(null, 0, null, (long)(3600 * 1000 * longitude), (long)(3600 * 1000 * latitude), radius, 0, 0, length, 1);

		//纠偏并更新门店的距离
		if (zones != null) {
			for (int i = 0; i < zones.size(); i++) {
				Zone zone = zones.get(i);
				if (zone.latitude != 0 && zone.longitude != 0) {
					//使用纠偏函数转换返回的坐标
					CPoint cPoint = MapUtil.getRectifyPoint(zone.latitude, zone.longitude);
					zone.latitude = cPoint.getLatitude();
					zone.longitude = cPoint.getLongitude();
					Log.i("js673", zone.sAbName + "-纠偏后经纬度:" + zone.latitude + "," + zone.longitude);
					
					zone.distance = (int)ArUtils.getDistance(zone.latitude, zone.longitude, latitude, longitude);
				}
				Log.i(TAG, zone.toString());
			}
		}
		
		return zones;
	}
}
