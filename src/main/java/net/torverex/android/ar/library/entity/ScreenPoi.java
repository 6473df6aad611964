/*
 * A screen position in doubles plus an integer level; the full constructor takes the level first.
 */
package net.torverex.android.ar.library.entity;

/**
 * 屏幕上的点
 */
public class ScreenPoi {
	public double x;
	public double y;
	public int level;

	public ScreenPoi() {
	}

	public ScreenPoi(int level, double x, double y) {
		this.level = level;
		this.x = x;
		this.y = y;
	}
}
