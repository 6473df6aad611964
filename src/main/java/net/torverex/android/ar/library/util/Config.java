/*
 * Static settings shared by the AR library; the two server names start with built-in defaults,
 * while the ranges and radius stay 0 until readSetting copies them from the app's integer and
 * string resources.
 */
package net.torverex.android.ar.library.util;

import android.content.Context;

import net.torverex.android.ar.library.R;

/**
 * 配置中要用到的属性。
 */
public class Config {
	/**
	 * 默认服务器
	 */
	public static String SERVER = "api.travelguide.example";
	/**
	 * 默认wap服务器
	 */
	public static String WAP_SERVER = "wap.travelguide.example";
	
	/**
	 * 雷达的半径。
	 */
	public static int RADIUS;
	
	/**
	 * 查询地域的搜索的范围。
	 */
	public static int LENGTH;
	
	/**
	 * 一级别的最大范围。
	 */
	public static int LEVEL1_LENGTH;
	
	/**
	 * 二级别的最大范围。
	 */
	public static int LEVEL2_LENGTH;
	
	/**
	 * 三级别的最大范围。
	 */
	public static int LEVEL3_LENGTH;
	/**
	 * 地域的可视角度。
	 */
	public static float ANGLE;
	
	/**
	 * Must run before the other static fields are read; it does not assign ANGLE, which keeps its
	 * default 0f unless set elsewhere.
	 */
	public static void readSetting(Context context) {
		LENGTH = context.getResources().getInteger(R.integer.zone_length);
		LEVEL1_LENGTH = context.getResources().getInteger(R.integer.ar_level1_length);
		LEVEL2_LENGTH = context.getResources().getInteger(R.integer.ar_level2_length);
		LEVEL3_LENGTH = context.getResources().getInteger(R.integer.ar_level3_length);
		RADIUS = context.getResources().getInteger(R.integer.radius);
		SERVER = context.getResources().getString(R.string.server);
		WAP_SERVER = context.getResources().getString(R.string.wap_server);
	}
}
