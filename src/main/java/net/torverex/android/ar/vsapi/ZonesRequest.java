/*
 * Builds the parameter map for a zones search. Callers set a session, the area, filters, paging
 * and a sort order through the setters. The area is one point, two points, or a point and a
 * radius. toMap then turns every field into a string entry and packs the coordinates into a single
 * comma-separated area value.
 */
package net.torverex.android.ar.vsapi;

import java.util.HashMap;
import java.util.Map;

/******************************************************************************
* 		Request method:		zones
* 		Request structure:	ZonesRequest
* 		Response structure:	ZonesResponse
*
* Parameters are sent as a string map. Coordinates of the area are GPS
*	values multiplied by 3600000; the area is either the big point alone,
*	both points, or the big point with a radius.
******************************************************************************/

//Request
public class ZonesRequest {
	
	String session;
	
	double longitude1;//big symbolic point, invalid to be -1
	double latitude1;
	double longitude2;//small symbolic point, invalid to be -1
	double latitude2;
	String keyword;
	int columnIDs[];
	
	/**
	 * -1 means no radius; toMap sends it only when the second point is unset.
	 */
	long radius;
	
	int contentID;
	
	int pageIndex;
	int pageSize;
	
	int product;
	
	int sort;
	
	//Sorts
	public static final int vsapi_sort_default = 0;
	public static final int vsapi_sort_distance = 1;
	public static final int vsapi_sort_hot = 2;
	public static final int vsapi_sort_price_ascend = 3;
	public static final int vsapi_sort_price_descend = 4;
	public static final int vsapi_sort_name = 5;
	public static final int vsapi_sort_discount = 6;
	public static final int vsapi_sort_rank = 7;
	
	/**
	 * Defaults are no points, no radius, no columns, and the first page of 25 entries sorted by
	 * distance.
	 */
	public ZonesRequest(){
		session = "";
		
		longitude1 = -1.0;
		latitude1 = -1.0;
		longitude2 = -1.0;
		latitude2 = -1.0;
		keyword = "";
		
		columnIDs = null;
		
		contentID = 0;
		
		pageIndex = 0;
		pageSize = 25;
		
		product = 0;
		
		radius = -1;
		
		sort = vsapi_sort_distance;
	}
	
	public Map<String, String> toMap() {
		Map<String, String> params = new HashMap<String, String>();

		// session
		params.put("session", session);

		// area
		String area = new StringBuilder().append(
				(long) (longitude1 * (3600 * 1000))).append(",").append(
				(long) (latitude1 * (3600 * 1000))).toString();
		// At this point area holds point1 scaled by 3600000 and truncated toward zero by the long
		// cast. For point1 (116.5, 40.0), radius 500 and no second point, area ends as
		// "419400000,144000000,500". If point2 is set, four numbers are sent and the radius is
		// ignored. Point1 is always sent, so an unset point1 goes out as -3600000.
		if ((longitude2 != -1.0) && (latitude2 != -1.0)) {
			area += "," + (long) (longitude2 * (3600 * 1000)) + ","
					+ (long) (latitude2 * (3600 * 1000));
		} else if (radius != -1.0) {
			area += "," + radius;
		}
		params.put("area", area);

		// keyword
		params.put("keyword", keyword);

		// column
		String colIds = "";
		// Column IDs are joined with commas, so {3, 7} gives "3,7". A null array leaves an empty
		// string, which is still put in the map.
		if (columnIDs != null) {
			for (int i = 0; i < columnIDs.length; i++) {
				if (i > 0)
					colIds += ",";
				colIds += columnIDs[i];
			}
		}
		params.put("column", colIds);

		// content
		params.put("content", String.valueOf(contentID));

		// part
		params.put("start", String.valueOf(pageIndex));
		// pageIndex goes out under the key start, and pageSize under the key length.
		params.put("length", String.valueOf(pageSize));

		// product
		params.put("product", String.valueOf(product));

		// sort
		params.put("sort", String.valueOf(sort));
		return params;
	}
	
	public long getRadius() {
		return radius;
	}

	public void setRadius(long radius) {
		this.radius = radius;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * Both point setters take longitude first, then latitude.
	 */
	public void setPoint1(double longitude, double latitude) {
		longitude1 = longitude;
		latitude1 = latitude;
	}
	
	public void setPoint2(double longitude, double latitude) {
		longitude2 = longitude;
		latitude2 = latitude;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int[] getColumnIDs() {
		return columnIDs;
	}

	/**
	 * The array is kept by reference, so later changes to it show up in the next toMap.
	 */
	public void setColumnIDs(int[] columnIDs) {
		this.columnIDs = columnIDs;
	}

	public int getContentID() {
		return contentID;
	}

	public void setContentID(int contentID) {
		this.contentID = contentID;
	}

	public int getProduct() {
		return product;
	}

	public void setProduct(int product) {
		this.product = product;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
}
