/*
 * Rotates the whole image view to a given angle in degrees; the two-argument constructor is the
 * one layout inflation uses.
 */
package net.torverex.android.ar.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 指南针
 */
public class CompassView extends ImageView {

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 把指北图片转到给定角度
	 */
	public void updateDirection(float angle) {
		setRotation(angle);
	}
}
