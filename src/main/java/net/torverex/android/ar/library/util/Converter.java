/*
 * Shifts coordinates between GPS (WGS-84) and the GCJ-02 grid used by maps in China. delta works
 * out the offset for a point as two polynomial-plus-sine expressions in its distance from a
 * reference point, then turns them into degrees. getEncryPoint adds that offset, and
 * getDecryptPoint takes it away step by step. Both methods take longitude first but return a
 * CPoint built latitude first.
 */
package net.torverex.android.ar.library.util;

/**
 * 坐标纠偏: GPS(WGS-84)坐标与国内地图(GCJ-02)坐标之间的换算。中国境外的点不做偏移。
 */
public class Converter {
	private static final double A = 6378245.0;					// 克拉索夫斯基椭球长半轴
	private static final double EE = 0.00669342162296594323;	// 第一偏心率平方

	/**
	 * WGS-84 转 GCJ-02
	 */
	public CPoint getEncryPoint(double longitude, double latitude) {
		if (outOfChina(longitude, latitude)) {
			return new CPoint(latitude, longitude);
		}
		double[] d = delta(longitude, latitude);
		return new CPoint(latitude + d[1], longitude + d[0]);
	}

	/**
	 * GCJ-02 转 WGS-84, 以偏移量迭代逼近
	 */
	public CPoint getDecryptPoint(double longitude, double latitude) {
		if (outOfChina(longitude, latitude)) {
			return new CPoint(latitude, longitude);
		}
		double lng = longitude, lat = latitude;
		// Solves original + delta(original) = input by fixed-point steps: start from the input,
		// then three times subtract the offset taken at the current guess.
		for (int i = 0; i < 3; i++) {
			double[] d = delta(lng, lat);
			lng = longitude - d[0];
			lat = latitude - d[1];
		}
		return new CPoint(lat, lng);
	}

	private static boolean outOfChina(double longitude, double latitude) {
		return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
	}

	private static double[] delta(double longitude, double latitude) {
		double x = longitude - 105.0, y = latitude - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = latitude / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Divides the latitude offset by the meridian's radius of curvature to get degrees. The
		// next line divides the longitude offset by the parallel's radius, A / sqrt(magic) times
		// cos(latitude).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLng, dLat };
	}
}
