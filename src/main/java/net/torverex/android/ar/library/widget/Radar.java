/*
 * Draws the bitmap given through setBgbmp, rotated by round degrees about the bitmap's centre;
 * nothing is drawn until a bitmap is set.
 */
package net.torverex.android.ar.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达
 */
public class Radar extends View {

	private Bitmap bgbmp;
	private float round;

	public Radar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bgbmp != null) {
			Matrix ma = new Matrix();
			ma.postRotate(round, bgbmp.getWidth() / 2, bgbmp.getHeight() / 2);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bgbmp, ma, paint);
		}
	}

	public void setBgbmp(Bitmap bgbmp) {
		this.bgbmp = bgbmp;
	}

	/**
	 * Only stores the angle; it takes effect on the next draw, which this setter does not request.
	 */
	public void setRound(float round) {
		this.round = round;
	}

}
