package net.torverex.android.ar.library;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 响应点击AR标识, 由展示AR的子类实现
	 * @param zoneId
	 */
	public void showZoneInfo(int zoneId) {
	}
}
