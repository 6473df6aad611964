/*
 * Static helpers for the AR view: screen size, half-up rounding to int, bearing and surface
 * distance between latitude/longitude pairs, and rotating one screen point about another.
 */
package net.torverex.android.ar.library.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.math.BigDecimal;

import net.torverex.android.ar.library.entity.ScreenPoi;

/**
 * 定义ar中需要使用到的一些工具方法。
 */
public class ArUtils {
		
	private static final String TAG = "ArTool";
	
	public static int[] getDeviceResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
	
	/**
	 * 将给定的double类型的数四舍五入保留整数并转换为int类型。
	 */
	public static int sswr(double d) {
		// Rounds through the decimal string of d, so 2.5 gives 3 and -2.5 gives -3; NaN or results
		// outside int range throw NumberFormatException.
		return Integer.parseInt(""+(new BigDecimal(d+"").setScale(0, BigDecimal.ROUND_HALF_UP)));
	}
	
	/**
	 * 以变量1为参照，返回变量2所在的角度。
	 */
	public static int getAngle(double lat1, double lng1, double lat2, double lng2){
		int angle=0;
		// c is the offset from the north-south axis in degrees, 0 to 90; equal latitudes give c
		// 90, and identical points give NaN and match no branch, returning 0.
		double degree=Math.atan(Math.abs(lng1-lng2)/Math.abs(lat1-lat2));
		double c=(degree*180/Math.PI);
		// Quadrants map c to degrees clockwise from north: (0,0) to (1,1) gives 45, and (0,0) to
		// (-1,-1) gives 225.
		if(lat1<lat2 && lng1<=lng2){
			angle= (int)c;
		}else if(lat1>=lat2 && lng1<lng2){
			angle= (int)(180-c);
		}else if(lat1>lat2 && lng1>=lng2){
			angle= (int)(180+c);
		}else if(lat1<=lat2 && lng1>lng2){
			angle= (int)(360-c);
		}
        return angle;
	}
	
	/**
	 * 以变量1为参照，返回变量2所在的角度。
	 * @param i 用于区别上面方法的参数
	 */
	public static double getAngle(double lat1, double lng1, double lat2, double lng2,int i){
		double angle=0;
		double degree=Math.atan(Math.abs(lng1-lng2)/Math.abs(lat1-lat2));
		double c=(degree*180/Math.PI);
		if(lat1<lat2 && lng1<=lng2){
			angle= c;
		}else if(lat1>=lat2 && lng1<lng2){
			angle= 180-c;
		}else if(lat1>lat2 && lng1>=lng2){
			angle= 180+c;
		}else if(lat1<=lat2 && lng1>lng2){
			angle= 360-c;
		}
        return angle;
	}
	
	/**
	 * 两点间计算距离。
	 */
	public static double getDistance(double lat1,double lng1,double lat2,double lng2){
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula on a sphere of radius 6378.137 km, then converted to meters.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		s = s * 6378.137 * 1000;
		// Truncates to two decimals, e.g. 123.4567 m becomes 123.45.
		int temp = (int)(s*100);
		return temp/100d;
	}
	
	private static double rad(double d){
		return d * Math.PI / 180d;
	}
	
	/**
	 * 对点poi绕点mypoi正方向角度的方向旋转。
	 * @param myPoi	参照点
	 * @param poi	需要旋转的点
	 * @param angle	旋转的角度
	 * @return	旋转之后的点
	 */
	public static ScreenPoi rotatePoi(ScreenPoi myPoi, ScreenPoi poi, float angle){
        // Mutates and returns poi itself; angle 90 turns offset (1,0) into (0,1).
        double a=Math.sin(angle*Math.PI/180);
        double b=Math.cos(angle*Math.PI/180);
        double dy=poi.y-myPoi.y;
        double dx=poi.x-myPoi.x;
        poi.y=dy*b+dx*a+myPoi.y;
        poi.x=dx*b-dy*a+myPoi.x;
		return poi;
	}
}
