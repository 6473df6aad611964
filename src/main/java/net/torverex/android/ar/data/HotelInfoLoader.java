/*
 * Fetches hotels near a point from a map geosearch service and parses the JSON reply into
 * HotelInfo objects. getData fills a HotelInfoLoaderRequest, whose toMap gives the query
 * parameters sent with the fixed base URL, and hands the reply text to
 * HotelInfoLoaderResponse.readDataFromString. Any network or parse failure is printed and yields
 * null, which DataManager treats as not loaded.
 */
package net.torverex.android.ar.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torverex.android.ar.entity.HotelInfo;
import net.torverex.android.util.SimpleHttpClient;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelInfoLoader {
	/**
	 * Base URL with the fixed service parameters; location, radius and paging come from toMap per
	 * request.
	 */
	private static final String lbsUrl = "http://api.map.baidu.com/geosearch/v2/nearby?ak=YOUR_BAIDU_AK&geotable_id=31016&sortby=distance:1";
	
	/**
	 * Returns resp.list: an empty list when contents is empty, or null when the request or any
	 * field parse throws, so one bad hotel entry fails the whole page. Connect and read timeouts
	 * are both set to 30000.
	 */
	public List<HotelInfo> getData(double lat, double lng, long radius, int pageSize, int pageIndex) {

		List<HotelInfo> retList = null;
		HotelInfoLoaderRequest request = new HotelInfoLoaderRequest();
		request.latitude1 = lat;
		request.longitude1 = lng;
		request.radius = radius;
		request.pageIndex = pageIndex;
		request.pageSize = pageSize;
		SimpleHttpClient httpClient = new SimpleHttpClient();
		HotelInfoLoaderResponse resp;
		httpClient.setConnectTimeOut(30000);
		httpClient.setTimeOut(30000);
		
		try{
			String data = EntityUtils.toString(httpClient.get(lbsUrl, request.toMap()).getEntity(), "UTF-8");
			Log.d("AR", "HotelLoader resp:" + data);
	
			resp = HotelInfoLoaderResponse.readDataFromString(data);
			retList = resp.list;
		}
		catch(Exception exp){
			exp.printStackTrace();
		}	
		
		return retList;
	}
	
	
	public static class HotelInfoLoaderRequest {
		/**
		 * -1 marks coordinates that were never set.
		 */
		public double longitude1 = -1;
		public double latitude1 = -1;			
		public long radius;
		public int pageIndex;
		public int pageSize;
		
		public HotelInfoLoaderRequest(){
		}
		
		public Map<String, String> toMap() {
			Map<String, String> map = new HashMap<String, String>();
			
			// Longitude goes first: lng 116.4 and lat 39.9 become "116.4,39.9".
			String location = String.valueOf(longitude1) + "," + String.valueOf(latitude1);
			map.put("location", location);
			map.put("radius", String.valueOf(radius));
			map.put("page_index", String.valueOf(pageIndex));
			map.put("page_size", String.valueOf(pageSize));
		
			return map;
		}
	}	
	
	public static class HotelInfoLoaderResponse {
		public int status = 200;
		public int total = 0;
		public int size = 0;
		public ArrayList<HotelInfo> list = null;
		
	    //翻译json
	    private static HotelInfo  createHotelInfo(JSONObject jsonObject) throws JSONException{
	    	HotelInfo hotelInfo = new HotelInfo();
	    	try{
	    		hotelInfo.minPrice = jsonObject.getInt("Min_Jiage");
	    	}
	    	catch(Exception e){
	    		hotelInfo.minPrice = -1;
	    	}
	    	hotelInfo.picture = jsonObject.getString("Picture");
	    	hotelInfo.level =   jsonObject.getInt("Xingji");
	    	hotelInfo.address = jsonObject.getString("address");
	    	hotelInfo.city = jsonObject.getString("city");
	    	try{
	    		hotelInfo.commentScores =  jsonObject.getInt("comment_scores");
	    	}
	    	catch(Exception e){
	    	   hotelInfo.commentScores = 0;
	    	}
	    	
	    	hotelInfo.district = jsonObject.getString("district");
	    	hotelInfo.googleLat = jsonObject.getDouble("google_lat");
	    	hotelInfo.googleLng = jsonObject.getDouble("google_lng");
	    	// location holds [longitude, latitude]; DataManager places markers with the
	    	// google_lat/google_lng pair instead.
	    	JSONArray locationJSONArray = jsonObject.getJSONArray("location");
	    	hotelInfo.locationLng = locationJSONArray.getDouble(0);//经度
	    	hotelInfo.locationLat = locationJSONArray.getDouble(1);//纬度
	    	hotelInfo.province = jsonObject.getString("province");
	    	hotelInfo.title = jsonObject.getString("title");
	    	hotelInfo.zhuNaId = jsonObject.getInt("zhuna_id");
	    	hotelInfo.distance = jsonObject.getInt("distance");
	    	
	        return  hotelInfo;
	    }
		    
	    /**
	     * status, total and size must be present; hotels come only from the contents array, each
	     * element converted by createHotelInfo in order.
	     */
	    public static HotelInfoLoaderResponse readDataFromString(String s) throws JSONException{	
	    	HotelInfoLoaderResponse rt = new HotelInfoLoaderResponse();

	    	rt.list = new ArrayList<HotelInfo>();
		    JSONObject jsonObject = new JSONObject(s);
		    
	    	rt.status = jsonObject.getInt("status");
	    	rt.total = jsonObject.getInt("total");
	    	rt.size = jsonObject.getInt("size");
		        
		    JSONArray jsonArrays = jsonObject.getJSONArray("contents");
		    JSONObject eJsonObject;
		    int size = jsonArrays.length();
		    for(int i = 0; i < size; i++){
		    	HotelInfo info;
		    	eJsonObject = (JSONObject) jsonArrays.get(i);
		    	info = createHotelInfo(eJsonObject);		            
		    	rt.list.add(info);
		    }

	    	return rt;
	    }	
	}
}
