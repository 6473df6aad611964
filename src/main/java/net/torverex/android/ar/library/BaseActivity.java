/*
 * Base for the app's screens. showZoneInfo is a no-op hook that an AR screen overrides to react
 * when the marker for a zone is tapped.
 */
package net.torverex.android.ar.library;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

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

	/**
	 * The app's list drawer, menu and pause button share activity_ar with the library's screens,
	 * which drive none of them; their labels take the whole height back.
	 */
	protected void hideAppViews() {
		// Requires the activity_ar content to be set already; a missing id makes findViewById
		// return null and this line throw.
		findViewById(R.id.my_sliding_drawer).setVisibility(View.GONE);
		findViewById(R.id.menuOverlay).setVisibility(View.GONE);
		findViewById(R.id.kaishi).setVisibility(View.GONE);
		((RelativeLayout.LayoutParams) findViewById(R.id.view).getLayoutParams()).bottomMargin = 0;
	}
}
