/*
 * Map helpers: detecting the Google Maps library or an installed package, and converting
 * coordinates through a lazily created, shared Converter, including a conversion for GeoPoint
 * values that reverses the converter's offset.
 */
package net.torverex.android.ar.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.maps.GeoPoint;

public class MapUtil {
	
	public static final double E6 = 1E6;
	
	private static Converter converter; 
	
	public static final String GoogleMap_PackageName = "com.google.android.apps.maps";
	public static final String GoogleMap_MapsActivity_ClassName = "com.google.android.maps.MapsActivity";
	public static final String GoogleMap_Uri = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q=";
	
	public static boolean existsGoogleMap(Context context) {
		boolean exists = false;
		try {
			// True only if this class can be loaded in the running process; any Exception from the
			// lookup yields false.
			Class.forName("com.google.android.maps.MapActivity");
			exists = true;
		} catch (Exception e) {
		}
		return exists;
	}
	
	public static boolean existsApp(Context context, String appName){ 
		boolean isRetrun = false; 
		try { 
			// Throws NameNotFoundException when no package has that name, which leaves the result
			// false.
			context.getPackageManager().getPackageInfo(appName, 0);
			isRetrun = true; 
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace(); 
		} 
		return isRetrun; 
	}
	
	public static CPoint getRectifyPoint(double latitude, double longitude) {
        if (converter == null) {
            converter = new Converter(); 
        }
        // The converter takes longitude before latitude.
        return converter.getEncryPoint(longitude, latitude);
	}
	
	public static CPoint getRectifyPoint(GeoPoint point) {
		CPoint cPoint = new CPoint();
		// GeoPoint holds micro-degrees, so dividing by E6 turns 39904200 into 39.9042.
		double[] latlng = gcj2wgs(point.getLatitudeE6() / E6, point.getLongitudeE6() / E6);
		cPoint.latitude = latlng[0];
		cPoint.longitude = latlng[1];
		return cPoint;
	}
	
	public static CPoint getRectifyPoint2(double latitude, double longitude) {
		 if (converter == null) {
            converter = new Converter(); 
       }
       return converter.getDecryptPoint(longitude, latitude);
	}
	
    private static double[] gcj2wgs(double wgs_latitude, double wgs_longitude) {
    	CPoint point = getRectifyPoint(wgs_latitude, wgs_longitude);
    	double g_latitude = point.latitude;
    	double g_longitude = point.longitude;
    	
        // Measures how far getRectifyPoint moves the point and moves the input the same amount the
        // other way; e.g. if 30.0 maps to 30.002, the result is 29.998.
        double dlat = g_latitude - wgs_latitude;
        double dlon = g_longitude - wgs_longitude;
        double lat = wgs_latitude - dlat;
        double lon = wgs_longitude - dlon;
        return new double[] { lat, lon };
    }
}
