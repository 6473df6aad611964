/*
 * Drives the AR screen. getArViews with a type fetches nearby zones through DataManager, splits
 * them into large and medium labels, and gives each label a bearing and a vertical slot. isBetween
 * uses the device heading to decide whether a label is on screen and sets its x, and the
 * getLayoutParams methods turn x and y into AbsoluteLayout positions. drawRadar plots the same
 * labels by distance and bearing onto the Radar bitmap. The heights stored by getArViews are read
 * by mapPoi2screenPoi, so getArViews has to run first.
 */
package net.torverex.android.ar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.ar.R;
import net.torverex.android.ar.data.DataManager;
import net.torverex.android.ar.library.BaseArActivity;
import net.torverex.android.ar.library.IArTool;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.ScreenPoi;
import net.torverex.android.ar.library.logic.ZoneManager;
import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.util.Location;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.library.widget.Radar;
import net.torverex.android.ar.widget.SonArView;

/**
 * ar的工具类
 */
public class ArTool implements IArTool {

	public static final int BIG_BOOK_SCALE = 4;
	public static final int SMALL_BOOK_SCALE = 6;
	public static final int animationDuration = 300;

	private BaseArActivity arActivity = null;

	/**
	 * These heights are set by getArViews: mid1h is 60% of parentH, and mid2h adds a tenth of the
	 * remaining height. For example, parentH 1000 gives mid1h 600 and mid2h 640.
	 */
	private int parentH = 0;// 总高度
	private int mid1h = 0;// 小标签显示区域高度
	private int mid2h = 0;// 中标签显示区域高度
	private int viewHight = 0;// 中标签的高度

	/**
	 * Subtracted from mid1h so that the lowest-slotted medium label still fits in that band.
	 */
	private int smallViewHight = 52;

	private List<ArViewModel> zones = null;

	public ArTool(Context ctx) {
		// The context has to be a BaseArActivity, or this cast throws ClassCastException.
		this.arActivity = (BaseArActivity) ctx;
	}

	@Override
	public List<ArView> getArViews(int parentH, int length, Location poi) {
		return null;
	}

	public List<ArViewModel> getZones() {
		return zones;
	}

	/**
	 * 获取Poi及分类显示
	 */
	@Override
	public List<ArView> getArViews(int parentH, int length, Location poi,
			int type) {
		this.viewHight = DensityUtil.dip2px(arActivity, 48);
		this.parentH = parentH;
		mid1h = this.parentH * 6 / 10;
		mid2h = this.mid1h + (this.parentH - this.mid1h) / 10;
		DataManager dm = new DataManager();
		try {
			Log.e("connectionReceiver", "坐标a==" + poi.getLatitude() + "=="
					+ poi.getLongitude());
			zones = dm.getData(arActivity, poi.getLatitude(),
					poi.getLongitude(), Config.RADIUS, length, type);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		List<ArView> zoneViews = null;
		if (zones != null && zones.size() > 0) {
			zoneViews = new ArrayList<ArView>();
			// The first a zones become large labels and the rest medium ones, where a is
			// zones.size() * LEVEL1_LENGTH / LENGTH passed through ArUtils.sswr.
			int a = ArUtils.sswr((double) zones.size() * Config.LEVEL1_LENGTH / Config.LENGTH);
			ArUtils.sswr((double) zones.size() * Config.LEVEL2_LENGTH / Config.LENGTH);

			zoneViews.addAll(mapPoi2screenPoi(zones.subList(0, a), 0,
					BIG_BOOK_SCALE, poi));
			zoneViews.addAll(mapPoi2screenPoi(zones.subList(a, zones.size()), 0,
					SMALL_BOOK_SCALE, poi));
		} else {
			zoneViews = null;
		}
		return zoneViews;
	}

	/**
	 * 地图数据 转 屏幕数据
	 * 
	 * @param zones
	 * @param midHeight
	 * @param viewLevel
	 *            为SMALL_BOOK_SCALE时生成中标签，否则生成大标签
	 * @param poi
	 * @return
	 */
	@Override
	public List<ArView> mapPoi2screenPoi(List<ArViewModel> zones, int midHeight,
			int viewLevel, Location poi) {

		List<ArView> zoneViews = null;
		if (zones == null || zones.size() == 0) {
			zoneViews = new ArrayList<ArView>();
			return zoneViews;
		}

		zoneViews = new ArrayList<ArView>();
		int size = zones.size();
		for (int i = 0; i < size; i++) {
			// Zones at latitude or longitude 0 get no label, so the returned list can be shorter
			// than the input.
			if (zones.get(i).latitude != 0 && zones.get(i).longitude != 0) {
				ArView z = null;
				if (viewLevel == SMALL_BOOK_SCALE) {
					z = new SonArView(this.arActivity, zones.get(i), 2);
				} else {
					z = new SonArView(this.arActivity, zones.get(i), 1);
				}
				// The bearing from the user to the zone, which isBetween later compares with the
				// device heading.
				double angle = ArUtils.getAngle(poi.getLatitude(),
						poi.getLongitude(), zones.get(i).latitude,
						zones.get(i).longitude, 0);
				z.angle = angle;
				if (viewLevel == SMALL_BOOK_SCALE) {
					// Medium labels are spaced evenly from mid1h - smallViewHight down to 0, with
					// the first zone lowest on screen. For example, mid1h 600 and three zones give
					// a step of 274 and y values 548, 274 and 0.
					if (size > 1)
						z.y = (this.mid1h - this.smallViewHight)
								/ (size - 1)
								* Math.abs(i
										- (size - 1));
					else
						z.y = 0;
				} else {
					// Large labels are spread from mid2h to parentH - viewHight. For example,
					// parentH 1000, mid2h 640, viewHight 96 and two zones give y values 904 and
					// 640.
					if (size > 1) {
						z.y = this.mid2h
								+ (this.parentH - this.mid2h - this.viewHight)
								/ (size - 1) * Math.abs(i - (size - 1));
					} else {
						z.y = mid2h;
					}
				}

				zoneViews.add(z);
			}
		}
		return zoneViews;
	}

	/**
	 * 雷达旋转动画
	 */
	@Override
	public Animation getRadarAnimation() {
		// Makes one full turn every 3000 ms about the parent's centre, at constant speed,
		// repeating forever.
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				0.5f);
		ra.setDuration(3000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(RotateAnimation.INFINITE);
		return ra;
	}

	/**
	 * 将各标签按距离和角度映射为雷达上的屏幕坐标
	 * 
	 * @param poiViews
	 * @param w
	 * @param h
	 * @param myPoi
	 * @return
	 */
	@Override
	public synchronized List<ScreenPoi> mapPoi2screenPoi(
			List<ArView> poiViews, int w, int h, ScreenPoi myPoi) {
		// poiViews has to be non-empty, because the scale starts from the first entry's distance
		// and the loop raises it to the largest.
		double max = poiViews.get(0).zone.distance.intValue();
		for (int j = 0; j < poiViews.size(); j++) {
			if (max > poiViews.get(j).zone.distance.intValue()) {

			} else {
				max = poiViews.get(j).zone.distance.intValue();
			}
		}
		// The farthest zone maps to y 0 and distance 0 maps to y h. For example, h 150, max 300
		// and distance 100 give zoomH 0.5 and y 100. drawRadar passes half the radar height with
		// the centre at h, so the farthest zone reaches the top edge.
		double zoomH = h / max;

		List<ScreenPoi> screenPois = new ArrayList<ScreenPoi>();
		for (int i = 0; i < poiViews.size(); i++) {
			ScreenPoi z = new ScreenPoi();
			z.x = myPoi.x;
			z.y = (int) -(poiViews.get(i).zone.distance.intValue() * zoomH - h);
			z.level = poiViews.get(i).level;
			// Each point starts straight above the centre and is then turned about myPoi by the
			// zone's bearing.
			z = rotatePoi(myPoi, z, poiViews.get(i).angle);
			screenPois.add(z);
		}
		return screenPois;
	}

	/**
	 * 对自定义poi进行angle角度的坐标转换
	 * 
	 * @param origin
	 * @param poi
	 * @param angle
	 * @return
	 */
	@Override
	public ScreenPoi rotatePoi(ScreenPoi origin, ScreenPoi poi, double angle) {
		// Converts degrees to radians and rotates poi in place about origin, clockwise on screen.
		// For example, at 90° the offset dx 0, dy -100 becomes dx 100, dy 0.
		double sin = Math.sin(Math.PI * angle / 180);
		double cos = Math.cos(Math.PI * angle / 180);

		double dy = poi.y - origin.y;
		double dx = poi.x - origin.x;

		poi.y = dy * cos + dx * sin + origin.y;
		poi.x = dx * cos - dy * sin + origin.x;

		return poi;
	}

	/**
	 * 角度在允许范围内进行显示？
	 * 
	 * @param poi
	 * @param angle
	 * @param w
	 * @return
	 */
	@Override
	public boolean isBetween(ArView poi, int angle, int w) {
		// x is copied to x2 first so getArTranslateAnimation can slide the label from its old
		// spot; x is left unchanged when the label is out of view.
		poi.x2 = poi.x;
		boolean isBetween = false;
		// l is the bearing relative to the heading, and the label is visible within ANGLE/2 either
		// side of 0. With ANGLE 60 and w 600, l 350 gives x 200 and l 10 gives x 400, before half
		// the label width is subtracted.
		double l = (poi.angle - angle + 360) % 360;
		if (l > 360f - Config.ANGLE / 2f || l < Config.ANGLE / 2f) {
			isBetween = true;
			poi.x = (int) (((l + Config.ANGLE / 2f) % 360) / Config.ANGLE * w);
			poi.x -= poi.width / 2;
		}
		return isBetween;
	}

	/**
	 * 画雷达区
	 * 
	 * @param poiViews
	 * @param radar
	 */
	@Override
	public void drawRadar(List<ArView> poiViews, Radar radar) {

		int w = radar.getWidth();
		int h = radar.getHeight();

		ScreenPoi myPoi = new ScreenPoi(1, w / 2, h / 2);
		// This call needs at least one label, since mapPoi2screenPoi reads the first entry.
		List<ScreenPoi> pois = mapPoi2screenPoi(poiViews, w, h / 2, myPoi);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint();
		p.setColor(Color.GREEN);
		p.setAntiAlias(true);

		// Every level is drawn with the point1 bitmap, centred on its mapped point; the finished
		// bitmap replaces the radar's image.
		if (pois.size() > 0) {
			Bitmap bitmap1 = BitmapFactory.decodeResource(arActivity
					.getResources(), R.drawable.point1);
			BitmapFactory.decodeResource(arActivity
					.getResources(), R.drawable.point2);
			for (int i = 0; i < pois.size(); i++) {
				ScreenPoi poi = pois.get(i);
				int x = (int) poi.x;
				int y = (int) poi.y;
				if (poi.level == 1) {
					c.drawBitmap(bitmap1,
							x - bitmap1.getWidth() / 2,
							y - bitmap1.getHeight() / 2, p);
				} else if (poi.level == 2) {
					c.drawBitmap(bitmap1,
							x - bitmap1.getWidth() / 2,
							y - bitmap1.getHeight() / 2, p);
				} else if (poi.level == 3) {
					c.drawBitmap(bitmap1,
							x - bitmap1.getWidth() / 2,
							y - bitmap1.getHeight() / 2, p);
				}
			}
		}
		radar.setBgbmp(bm);
	}

	/**
	 * 增强显示动画
	 * 
	 * @param arView
	 * @return
	 */
	@Override
	public Animation getArShowAnimation(final ArView arView) {
		AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
		alp.setDuration(animationDuration);
		alp.setAnimationListener(new Animation.AnimationListener() {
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
		return alp;
	}

	/**
	 * 增强隐藏动画
	 * 
	 * @param arView
	 * @return
	 */
	@Override
	public Animation getArHideAnimation(final ArView arView) {
		AlphaAnimation alp = new AlphaAnimation(1.0f, 0.0f);
		alp.setDuration(animationDuration);
		alp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The label is set to GONE only after the fade ends, so it stays visible while
				// fading out.
				arView.setVisibility(View.GONE);
			}
		});
		return alp;
	}

	/**
	 * 横向移动动画
	 * 
	 * @param arView
	 * @return
	 */
	@Override
	public Animation getArTranslateAnimation(final ArView arView) {
		// Slides the label horizontally from its current spot by x - x2, the shift that isBetween
		// recorded. At the end the matching layout position is applied, so the view stays there
		// after the animation.
		TranslateAnimation tra = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, arView.x - arView.x2,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		tra.setDuration(animationDuration);
		tra.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				arView.setLayoutParams(getLayoutParams(arView));
			}
		});
		return tra;
	}

	@Override
	public void initEnv() {
		ZoneManager.initEnv(this.arActivity);
	}

	@Override
	public int login() {
		return ZoneManager.login();
	}

	@Override
	public boolean isBetween(ArView poi, double angle, int width) {
		// This runs the same test as the int overload, but x is not shifted by half the label
		// width; getLayoutParams centres the label instead.
		poi.x2 = poi.x;
		boolean isBetween = false;
		double l = (poi.angle - angle + 360) % 360;
		if (l > 360f - Config.ANGLE / 2f || l < Config.ANGLE / 2f) {
			isBetween = true;
			poi.x = (int) (((l + Config.ANGLE / 2f) % 360) / Config.ANGLE * width);
		}
		return isBetween;
	}

	@Override
	public AbsoluteLayout.LayoutParams getLayoutParams(ArView arView) {
		// The view must already have AbsoluteLayout params, because they are cast and changed in
		// place.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) arView.getLayoutParams();
		lp.y = arView.y;
		lp.x = arView.x - arView.getWidth() / 2;
		// lp.x equals x only when getWidth() / 2 is 0, that is before the view is measured. In
		// that case a fixed 97 dp offset is subtracted for level 1 and 17 dp for other levels.
		if (lp.x == arView.x) {
			if (arView.level == 1) {
				lp.x = arView.x - DensityUtil.dip2px(this.arActivity, 97);
			} else {
				lp.x = arView.x - DensityUtil.dip2px(this.arActivity, 17);
			}

		}
		return lp;
	}

	@Override
	public AbsoluteLayout.LayoutParams getLayoutParams(ArView arView, int parentHeight,
			int sonHeight) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) arView.getLayoutParams();

		// Level 1 labels go at 4/10 of parentHeight minus y and are then kept at or below 6/10;
		// with parentHeight 1000 and y 904, 400 - 904 is raised to 600. Other labels use y clamped
		// to between 0 and 6/10 of parentHeight minus the label height.
		if (!arView.isOntouch) {
			if (arView.level == 1) {
				lp.y = parentHeight / 10 * 4 - arView.y;
				if (lp.y + arView.getHeight() > parentHeight) {
					lp.y = parentHeight - arView.getHeight();
				}
				if (lp.y < parentHeight / 10 * 6) {
					lp.y = parentHeight / 10 * 6;
				}
			} else {
				lp.y = arView.y;
				if (arView.y < 0) {
					lp.y = 0;
				}
				if (arView.y + arView.getHeight() > parentHeight / 10 * 6) {
					lp.y = parentHeight / 10 * 6 - arView.getHeight();
				}
			}
		} else {
			// A touched label is placed from y2, measured from the bottom, and kept fully within
			// parentHeight.
			lp.y = parentHeight - arView.y2;
			if (lp.y < 0) {
				lp.y = 0;
			}
			if (lp.y + arView.getHeight() > parentHeight) {
				lp.y = parentHeight - arView.getHeight();
			}
		}

		// Centres the label horizontally on arView.x using its measured width.
		lp.x = arView.x - arView.getWidth() / 2;
		return lp;
	}

	@Override
	public List<ArView> getArViews(int parentHeight, int length, double lat,
			double lng, int dataType) {
		return null;
	}

}
