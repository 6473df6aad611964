package net.torverex.android.ar.library;

import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import java.util.List;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.ScreenPoi;
import net.torverex.android.ar.library.util.Location;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.library.widget.Radar;

/**
 * The activity delegates to this for setup, login, data, placement and animation. login()
 * returning 0 counts as success.
 */
public interface IArTool {

	/**
	 * 	初始化ar环境
	 */
	void initEnv();
	/**
	 * 	获取雷达Animation
	 */
	Animation getRadarAnimation();
	/**
	 * 获取arView
	 * @param arLength
	 * @param distance
	 * @param location
	 */
	List<ArView> getArViews(int arLength, int distance, Location location);
	/**
	 * 获取arView
	 * @param height
	 * @param distance
	 * @param location
	 * @param type
	 */
	List<ArView> getArViews(int height, int distance, Location location, int type);
	/**
	 * 	获取arView
	 * @param arLength
	 * @param distance
	 * @param latitude
	 * @param longitude
	 * @param type
	 */
	List<ArView> getArViews(int arLength, int distance, double latitude, double longitude, int type);
	/**
	 * 	定位雷达屏幕点
	 * @param data
	 * @param height
	 * @param level
	 * @param location
	 */
	List<ArView> mapPoi2screenPoi(List<ArViewModel> data, int height, int level, Location location);
	/**
	 * 	把屏幕点映射为雷达上的点，兼容多个类型
	 * @param arViews
	 * @param width
	 * @param height
	 * @param screenPoi
	 */
	List<ScreenPoi> mapPoi2screenPoi(List<ArView> arViews, int width, int height, ScreenPoi screenPoi);
	/**
	 * 	定位AR图标
	 * @param view
	 */
	AbsoluteLayout.LayoutParams getLayoutParams(ArView view);
	/**
	 * BaseArActivity uses only the one-argument form.
	 */
	AbsoluteLayout.LayoutParams getLayoutParams(ArView view, int lastX, int lastY);
	/**
	 * 	判断是否在AR图标在视觉内
	 * 
	 * @param view
	 * @param degree
	 * @param width
	 */
	boolean isBetween(ArView view, double degree, int width);
	/**
	 * resetView(int) calls this overload and resetView(double) calls the double one, so keep both
	 * consistent.
	 */
	boolean isBetween(ArView view, int degree, int width);
	/**
	 * 	借助雷达工具绘制雷达点，并提供显示或者隐藏信息
	 * @param arViews
	 * @param radar
	 */
	void drawRadar(List<ArView> arViews, Radar radar);
	/**
	 * 	登录服务器
	 */
	int login();
	/**
	 * 	AR出现动画
	 * @param iv
	 */
	Animation getArShowAnimation(ArView iv);
	/**
	 * 	AR移动动画
	 * @param iv
	 */
	Animation getArTranslateAnimation(ArView iv);
	/**
	 * 	AR隐藏动画
	 * @param iv
	 */
	Animation getArHideAnimation(ArView iv);
	/**
	 * BaseArActivity does not call this.
	 */
	ScreenPoi rotatePoi(ScreenPoi center, ScreenPoi poi, double degree);

}
