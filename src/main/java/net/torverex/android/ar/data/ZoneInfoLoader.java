/*
 * Fetches zones near a point from the server's zone list endpoint after logging in, and returns
 * them sorted by distance from the query point. The session from login is static, so one login
 * serves every instance; getData logs in only while it is still null. Each zone's distance is
 * overwritten with ArUtils.getDistance from the query point before sorting.
 */
package net.torverex.android.ar.data;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.vsapi.LoginRequest;
import net.torverex.android.ar.vsapi.LoginResponse;
import net.torverex.android.ar.vsapi.VsapiZone;
import net.torverex.android.ar.vsapi.ZonesRequest;
import net.torverex.android.ar.vsapi.ZonesResponse;
import net.torverex.android.util.SimpleHttpClient;

public class ZoneInfoLoader {
	/**
	 * Shared by all instances; while it stays null after a login attempt, getData returns null.
	 */
	private static String session = null;
	private String packageName = null;
	private String mac = null;
	private String lurl = null;
	private String zurl = null;
	
	public ZoneInfoLoader(String server, String packageName, String mac){
		this.packageName = packageName;
		this.mac = mac;
		lurl = "http://" + server + "/vsapi/login.php";
		zurl = "http://" + server + "/tsapi/zonelist.php";
	}
	
	/**
	 * Sends mac and packageName to the login endpoint and stores the returned session; on failure
	 * session keeps its old value and the exception is only printed. The client is closed in
	 * finally either way.
	 */
	public void login(){
		LoginRequest lreq = new LoginRequest();
		lreq.setMac(mac);
		lreq.setPackageName(packageName);
		SimpleHttpClient httpClient = new SimpleHttpClient();
		httpClient.setConnectTimeOut(30000);
		httpClient.setTimeOut(30000);
		LoginResponse resp;
		
		try{
			resp = LoginResponse.readDataFromStream(httpClient.get(lurl, lreq.toMap()).getEntity().getContent());
			session = resp.getSession();
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		finally{
			httpClient.close();
		}
	}
	
	/**
	 * Returns null when no session can be obtained or the zone request fails, otherwise the
	 * response's own zones list reordered by ascending distance.
	 */
	public List<VsapiZone> getData(double lat, double lng, long radius, int pageSize, int pageIndex) {
		if(session == null){
			login();
		}
		
		if(session == null){
			return null;
		}
		
		ZonesRequest zreq = new ZonesRequest();
		zreq.setProduct(-1);
		zreq.setSession(session);
		// setPoint1 takes longitude before latitude.
		zreq.setPoint1(lng, lat);
		zreq.setRadius(radius);
		zreq.setPageSize(pageSize);
		zreq.setPageIndex(pageIndex);
		
		SimpleHttpClient httpClient = new SimpleHttpClient();
		ZonesResponse zresp = null;
		
		try{
			zresp = ZonesResponse.readDataFromStream(httpClient.get(zurl, zreq.toMap()).getEntity().getContent());
		}
		catch(Exception exp){
			exp.printStackTrace();
		}	
		finally{
			httpClient.close();
		}
		
		if(zresp != null){
			ArrayList<VsapiZone> sortedList = new ArrayList<VsapiZone>();
			double distance;
			for(VsapiZone info : zresp.zones){//按距离排序
				distance = ArUtils.getDistance(lat, lng, info.latitude, info.longitude);
				info.distance = distance;
				sort(sortedList, info);
			}
			
			// The sorted items are copied back into zresp.zones, so the returned list is the
			// response's own list.
			zresp.zones.clear();
			zresp.zones.addAll(sortedList);
			sortedList.clear();
			
			return zresp.zones;
		}
		else{
			return null;
		}
	}
	
	/**
	 * Same ordered insert as DataManager.addArViewModel: before the first larger distance, ties
	 * after existing entries, a linear scan per insert.
	 */
	private void sort(List<VsapiZone> list, VsapiZone info){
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

}
