/*
 * Builds preconfigured EasyHttpClient instances for the two server pages: getClient picks the API
 * path and page from the ClientType, then gives every client the same buffer size, UTF-8 encoding,
 * GET method and 15000 timeout before returning it.
 */
package net.torverex.android.ar.library.util;

import com.android.util.http.client.EasyHttpClient;

/**
 * Vsapi客户端生成器
 *
 */
public class VsapiHttpClients {
	/** 服务器API端口名称 */
	public static final String SERVER_VSAPI_PATH = "vsapi";
	public static final String SERVER_TSAPI_PATH = "tsapi";
	
	/** 页面扩展名称 */
	public static final String PAGE_EXT = ".php";
	
	/** 页面名称 */
	public static final String PAGE_ZONELIST = "zonelist";
	public static final String PAGE_LOGIN = "login";
	
	/** 默认排序 */
	public static final int vsapi_sort_default = 0;
	/** 离我最近 */
	public static final int vsapi_sort_distance = 1;
	/** 最受欢迎 */
	public static final int vsapi_sort_hot = 2;
	/** 价格最低 */
	public static final int vsapi_sort_price_ascend = 3;
	/** 价格最高 */
	public static final int vsapi_sort_price_descend = 4;
	/** 地点名称 */
	public static final int vsapi_sort_name = 5;
	/** 优惠折扣 */
	public static final int vsapi_sort_discount = 6;
	/** 排名 */
	public static final int vsapi_sort_rank = 7;
	

	/**
	 * Each constant selects one page in getClient; a constant with no case there would get a
	 * client with the shared settings but no URL set by this method.
	 */
	public static enum ClientType {
		/** 用户登陆 */
		login,
		
		/** 地点列表 */
		zoneList,
	}
	
	/**
	 * 获得服务器客户端
	 * @param type
	 * @return
	 */
	public static EasyHttpClient getClient(ClientType type) {
		EasyHttpClient client = new EasyHttpClient();
		switch(type) {
		case zoneList:
			// The zone list is served from the tsapi path, while login uses vsapi.
			client.setUrl(Config.SERVER, SERVER_TSAPI_PATH, PAGE_ZONELIST, PAGE_EXT);
			break;
		case login:
			client.setUrl(Config.SERVER, SERVER_VSAPI_PATH, PAGE_LOGIN, PAGE_EXT);
			break;
		}
		
		client.setBufferSize(4*1024);
		client.setDataEncoding("UTF-8");
		client.setMethod(EasyHttpClient.Method.get);
		client.setTimeOut(15000);
		
		return client;
	}
}
