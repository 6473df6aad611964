/*
 * Turns zones near a device location into AR labels and radar dots, and builds the layout
 * positions and animations that move those labels as the heading changes. getArViews fetches and
 * sorts zones through ZoneManager, splits them into three distance bands and gives each ArView a
 * bearing angle and a vertical position. isBetween then tests each view against the Config.ANGLE
 * field of view for the current heading and sets its x, keeping the old x in x2 for
 * getArTranslateAnimation. getLayoutParams turns x and y into absolute coordinates, and drawRadar
 * reuses the same views to paint level-coded dots onto a bitmap handed to the Radar.
 */
package net.torverex.android.ar.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.ScreenPoi;
import net.torverex.android.ar.library.logic.ZoneManager;
import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.ComparatorZone;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.util.Location;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.library.widget.Radar;

public class ArTool implements IArTool {

	/**
	 * Used as the context for ZoneManager and each new ArView, and for drawables and the device
	 * resolution; set only in the constructor.
	 */
	private BaseActivity arActivity = null;
	/**
	 * 动画时间
	 */
	public static final int animationDuration = 300;

	/**
	 * 计算偏移角之后真正要展现的ArView list
	 */
	@Override
	public List<ArView> getArViews(int edLength, int viewLength, Location location) {
		// Returned as null when the zone lookup throws or yields an empty list.
		List<ArView> arViews = null;
		List<ArViewModel> arViewModels = null;
		try {
			arViewModels = (List<ArViewModel>) ZoneManager.getNearbyZones(arActivity, location.getLatitude(), location.getLongitude(),
					viewLength);
		} catch (Exception e) {
			e.printStackTrace();
			return arViews;
		}
		// The band split here and the min/max taken in mapPoi2screenPoi both rely on the order
		// ComparatorZone gives.
		Collections.sort(arViewModels, new ComparatorZone());
		if (arViewModels != null && arViewModels.size() > 0) {

			arViews = new ArrayList<ArView>();
			int size = arViewModels.size();
			// 三个等级
			int i = ArUtils.sswr((double) size * Config.LEVEL1_LENGTH / Config.LENGTH); // poi数量小于等于1级
			int j = ArUtils.sswr((double) size * Config.LEVEL2_LENGTH / Config.LENGTH); // poi数量小于等于2级

			// 映射poi
			arViews.addAll(mapPoi2screenPoi(arViewModels.subList(0, i), edLength / 3, 1, location));
			// Each band gets a third of edLength as its height, and the level offset stacks the
			// bands so level 1 lies lowest on screen (largest y) and level 3 highest.
			arViews.addAll(mapPoi2screenPoi(arViewModels.subList(i, j), edLength / 3, 2, location));
			arViews.addAll(mapPoi2screenPoi(arViewModels.subList(j, arViewModels.size()), edLength / 3, 3, location));
			// addAll has already copied the views out, so clearing the lookup list leaves the
			// result intact.
			arViewModels.clear();
		}
		return arViews;
	}

	@Override
	public List<ArView> mapPoi2screenPoi(List<ArViewModel> arViewModels, int edLength, int level, Location location) {

		// Takes the first and last models as nearest and farthest, so the list must keep the
		// caller's distance order. An empty band gives no views.
		if (arViewModels.isEmpty()) {
			return new ArrayList<ArView>();
		}
		// intValue drops fractional metres before scaling.
		double min = arViewModels.get(0).distance.intValue();
		double max = arViewModels.get(arViewModels.size() - 1).distance.intValue();
		// A band whose models lie at one distance puts them all at the nearest place.
		double scaleH = max > min ? edLength / (max - min) : 0;

		List<ArView> arformList = new ArrayList<ArView>();

		for (int i = 0; i < arViewModels.size(); i++) {
			// A model with latitude or longitude exactly 0 gets no view.
			if (arViewModels.get(i).latitude != 0 && arViewModels.get(i).longitude != 0) {
				ArView arView = new ArView(arActivity, arViewModels.get(i), level);
				double angle = ArUtils.getAngle(location.getLatitude(), location.getLongitude(),
						arViewModels.get(i).latitude, arViewModels.get(i).longitude, 0);
				arView.angle = angle;
				// y = edLength - (distance - min) * scaleH + (3 - level) * edLength, so the
				// nearest model sits at its band's bottom. Example: edLength 300, level 2, min
				// 100, max 500 give scaleH 0.75; distance 300 gives 300 - 150 + 300 = 450, inside
				// the band's 300 to 600.
				arView.y = (int) -((arViewModels.get(i).distance.intValue() - min) * scaleH - edLength)
						+ (3 - level) * edLength;
				arformList.add(arView);
			}
		}
		return arformList;
	}

	/**
	 * 雷达图的动画
	 */
	@Override
	public Animation getRadarAnimation() {

		// The pivot is the centre of the parent, not of the view itself.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f);
		ra.setDuration(3000);
		ra.setInterpolator(new LinearInterpolator());
		// One linear turn every 3 s, forever.
		ra.setRepeatCount(Animation.INFINITE);
		return ra;
	}

	/**
	 * 计算雷达图上的poi位置
	 * 
	 * @param arformList
	 *            arform集合
	 * @param edLength
	 *            雷达图直径
	 * @param vLength
	 *            UI 雷达图存放poi的区域 为直径的1/2
	 */
	@Override
	public synchronized List<ScreenPoi> mapPoi2screenPoi(List<ArView> arformList, int edLength, int vLength, ScreenPoi me) {
		// The radar scale comes from the farthest view across all levels, unlike the per-band
		// scale used for the labels.
		double max = arformList.get(0).zone.distance.intValue();

		for (int i = 0; i < arformList.size(); i++) {
			if (!(max > arformList.get(i).zone.distance.intValue())) {
				max = arformList.get(i).zone.distance.intValue();
			}
		}
		double scaleH = vLength / max;

		List<ScreenPoi> poiList = new ArrayList<ScreenPoi>();

		for (int i = 0; i < arformList.size(); i++) {
			ScreenPoi poi = new ScreenPoi();
			// 竖直显示
			poi.x = me.x;
			// Before rotation each point lies straight above me at vLength - distance * scaleH.
			// Example: vLength 100 and max 400 give scaleH 0.25, so distance 200 gives y 50; with
			// me at y 100, as drawRadar passes it, that is 50 pixels above centre.
			poi.y = (int) -(arformList.get(i).zone.distance.intValue() * scaleH - vLength);
			poi.level = arformList.get(i).level;

			// 根据偏移角进行旋转
			poi = rotatePoi(me, poi, arformList.get(i).angle);
			poiList.add(poi);
		}
		return poiList;
	}

	/**
	 * Rotates poi about me by offset degrees in place. Since screen y grows downward, positive
	 * offsets turn clockwise: a point 50 above me (d 0, r -50) at 90 degrees lands at me.x + 50,
	 * me.y.
	 */
	@Override
	public ScreenPoi rotatePoi(ScreenPoi me, ScreenPoi poi, double offset) {
		// 根据偏移角进行旋转
		double sin = Math.sin(Math.PI * offset / 180);
		double cos = Math.cos(Math.PI * offset / 180);

		/*
		 * X = A + (a-b)cos(Θ) - (a-c)sin(Θ) Y = B + (a-b)sin(Θ) + (a-c)cos(Θ)
		 */

		double r = poi.y - me.y;
		double d = poi.x - me.x;
		poi.y = r * cos + d * sin + me.y;
		// Uses the saved r and d, so the overwrite of poi.y above does not affect it.
		poi.x = d * cos - r * sin + me.x;

		return poi;
	}

	@Override
	public boolean isBetween(ArView arView, int offset, int w) {
		// x2 keeps the previous x for the slide animation; views outside the field keep x equal to
		// x2.
		arView.x2 = arView.x;
		boolean isBetween = false;

		// Bearing relative to heading, brought into 0..360 while angle - offset stays above -360.
		double angle = (arView.angle - offset + 360) % 360;

		if (angle > (360 - Config.ANGLE / 2.0F) || angle < Config.ANGLE / 2.0F) {
			isBetween = true;
			// The wrap maps the left edge (360 - ANGLE/2) to 0, straight ahead to w/2 and the
			// right edge to w; angle 0 gives (ANGLE/2) / ANGLE * w = w/2. x is then moved left by
			// half the width field.
			arView.x = (int) ((angle + Config.ANGLE / 2.0F) % 360 / Config.ANGLE * w);
			arView.x = arView.x - arView.width / 2;
		}
		return isBetween;
	}

	/**
	 * 当前手机方向在偏移角范围内的应该显示ArView
	 * 
	 * @param arView
	 * @param offset
	 * @param w
	 */
	@Override
	public boolean isBetween(ArView arView, double offset, int w) {
		arView.x2 = arView.x;
		boolean isBetween = false;

		// Same normalisation and mapping as the int overload, for a fractional heading.
		double angle = (arView.angle - offset + 360) % 360;

		if (angle > (360 - Config.ANGLE / 2.0F) || angle < Config.ANGLE / 2.0F) {
			isBetween = true;
			arView.x = (int) ((angle + Config.ANGLE / 2.0F) % 360 / Config.ANGLE * w);
			arView.x = arView.x - arView.width / 2;
		}
		return isBetween;
	}

	@Override
	public void drawRadar(List<ArView> arformList, Radar radar) {

		int width = radar.getWidth();
		int height = radar.getHeight();
		/*
		 * 屏幕上的点
		 */
		ScreenPoi screenMe = new ScreenPoi(1, width / 2, height / 2);
		// 将通过偏移之后存的ArView对象转化为屏幕上点的集合
		List<ScreenPoi> poiList = mapPoi2screenPoi(arformList, width, height / 2, screenMe);
		// A new bitmap the size of the radar is drawn and handed over on each call, so dots from
		// an earlier call do not remain.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);

		if (poiList.size() > 0) {
			Bitmap point1 = BitmapFactory.decodeResource(arActivity.getResources(), R.drawable.point1);
			Bitmap point2 = BitmapFactory.decodeResource(arActivity.getResources(), R.drawable.point2);
			Bitmap point3 = BitmapFactory.decodeResource(arActivity.getResources(), R.drawable.point3);
			for (ScreenPoi screenPoi : poiList) {
				int x = (int) screenPoi.x;
				int y = (int) screenPoi.y;
				// Each dot image is centred on its point; a level outside 1–3 draws nothing.
				if (screenPoi.level == 1) {
					canvas.drawBitmap(point1, x - point1.getWidth() / 2, y - point1.getHeight() / 2, paint);
				} else if (screenPoi.level == 2) {
					canvas.drawBitmap(point2, x - point2.getWidth() / 2, y - point2.getHeight() / 2, paint);
				} else if (screenPoi.level == 3) {
					canvas.drawBitmap(point3, x - point3.getWidth() / 2, y - point3.getHeight() / 2, paint);
				}
			}
		}
		radar.setBgbmp(bitmap);
	}

	@Override
	public Animation getArShowAnimation(final ArView arView) {

		// Fades in over animationDuration milliseconds; the listener does nothing.
		AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);

		showAnimation.setDuration(animationDuration);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return showAnimation;
	}

	@Override
	public Animation getArHideAnimation(final ArView arView) {

		AlphaAnimation hideAnimation = new AlphaAnimation(1f, 0f);

		hideAnimation.setDuration(animationDuration);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the view hidden once the fade no longer applies.
				arView.setVisibility(View.GONE);
			}
		});
		return hideAnimation;
	}

	@Override
	public Animation getArTranslateAnimation(final ArView arView) {

		// Slides by x - x2 pixels horizontally from the current place, with no vertical move.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, arView.x - arView.x2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(animationDuration);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = arView.x - arView.width / 2;
				int top = arView.getTop();
				int width = arView.getWidth();
				int height = arView.getHeight();
				// Clearing the finished animation drops its translation before the view is laid
				// out at x minus half the width field.
				arView.clearAnimation();
				arView.layout(left, top, left + width, top + height);
			}
		});
		return translateAnimation;
	}

	/**
	 * 将实景poi的坐标值转化为layoutParams
	 * 
	 * @param arView
	 */
	@Override
	public AbsoluteLayout.LayoutParams getLayoutParams(ArView arView) {
		AbsoluteLayout.LayoutParams absoluteParams = ((AbsoluteLayout.LayoutParams) arView.getLayoutParams());

		// y2 is worked out once, when the view first has a height, then reused while nonzero. A
		// tall enough y puts the view's bottom at y, with its top held at or below limit_min_y.
		// Example: resolution value 900, level 2, height 100 give limit 300 - 20 = 280; y 450
		// gives 350, y 350 gives 250, raised to 280.
		if (arView.y2 == 0 && arView.getHeight() > 0) {
			if (arView.y > arView.getHeight()) {
				arView.y2 = arView.y - arView.getHeight();
				int limit_min_y = ArUtils.getDeviceResolution(arActivity)[1] / 3 * (3 - arView.level)
						- arView.getHeight() / 5;
				if (arView.y2 < limit_min_y) {
					arView.y2 = limit_min_y;
				}
			} else {
				arView.y2 = arView.y;
			}
		}
		// Before the view is measured y2 is 0, so raw y is used; the view's own params object is
		// changed in place.
		absoluteParams.y = arView.y2 > 0 ? arView.y2 : arView.y;
		absoluteParams.x = arView.x - arView.getWidth() / 2;
		return absoluteParams;
	}

	@Override
	public AbsoluteLayout.LayoutParams getLayoutParams(ArView arView, int top, int limit_min_y) {
		// Returns null whatever the arguments.
		return null;
	}

	@Override
	public void initEnv() {
		// Delegates to ZoneManager with the activity as context.
		ZoneManager.initEnv(arActivity);
	}

	@Override
	public int login() {
		// Passes on ZoneManager's login result unchanged.
		return ZoneManager.login();
	}

	public ArTool(Context mContext) {
		super();
		// The context must be a BaseActivity, or the cast throws.
		this.arActivity = (BaseActivity) mContext;
	}

	@Override
	public List<ArView> getArViews(int edLength, int viewLength, Location location, int type) {
		// Returns null whatever the arguments.
		return null;
	}

	@Override
	public List<ArView> getArViews(int edLength, int viewLength, double latitude, double longitude, int type) {
		// Returns null whatever the arguments.
		return null;
	}

}
