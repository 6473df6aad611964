package net.torverex.android.util;

/**
 * Plain holder of display metrics: pixel sizes, density values and physical size in centimetres.
 */
public class ScreenInfo {
	public int width;
	public int height;
	public int densityDPI;
	public float density;
	public float densityDPCM; // 屏幕的密度(像素个数/cm)
	public double widthCM;
	public double heightCM;
	public double screenSizeCm;
	public double diagonalPixels;
}
