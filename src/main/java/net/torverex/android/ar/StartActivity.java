/*
 * Shows a splash page and, on first launch, a three-page swipe guide before opening
 * SingleArActivity. initView reads a stored flag to decide whether this is the first launch. It
 * builds the guide pages into the SlideView, adds dot indicators, and posts a delayed message.
 * When that message arrives, mHandler hides the splash on first launch, or otherwise moves on at
 * once. On the guide, swiping past the end or tapping the last page's button calls nextActivity,
 * which passes the first-launch flag on and finishes this activity.
 */
package net.torverex.android.ar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.torverex.android.ar.library.BaseActivity;
import net.torverex.android.ar.util.Util;
import net.torverex.android.ar.view.SlideView;

public class StartActivity extends BaseActivity {

	ViewGroup startPageView = null;
	ViewGroup iconsView = null;

	/**
	 * Starts true but is set in initView before the delayed message is posted, so mHandler and
	 * nextActivity always see the stored result.
	 */
	boolean bFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.start_page);
		initView();
	}

	@Override
	protected void onDestroy() {
		// A splash left with Back must not open the main screen when its delay runs out.
		mHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Overrides dispatchMessage, so message 0 is handled here directly. After the splash delay it
	 * hides the splash view on first launch, keeping the user on this screen with the guide; on
	 * later launches it goes straight to the main screen.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (bFirst) {
					startPageView.setVisibility(View.GONE);
				} else {
					nextActivity();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * 进入主窗口
	 */
	public void nextActivity() {
		Intent intent = new Intent(this, SingleArActivity.class);
		intent.putExtra("ISFIRSTTIME", bFirst);
		startActivity(intent);
		// Finishing right after starting keeps the splash and guide out of the back stack, so Back
		// from the main screen does not return here.
		finish();
	}

	private SlideView.OnSlideListener listener = new SlideView.OnSlideListener() {
		@Override
		public void onPreLeave(int index, View v) {
		}

		@Override
		public void onPreEnter(int index, View v) {
			// Highlights the dot whose position equals the entered page's index and resets every
			// other dot. An index at or beyond the dot count leaves all dots plain.
			int childCount = iconsView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ImageView iv = (ImageView) iconsView.getChildAt(i);
				if (index == i) {
					iv.setImageResource(R.drawable.guide_dot_cur);
				} else {
					iv.setImageResource(R.drawable.guide_dot1);
				}
			}
		}

		@Override
		public int onHead(int index, View v) {
			return 1;
		}

		@Override
		public int onEnd(int index, View v) {
			nextActivity();
			return 0;
		}
	};

	/**
	 * 初始化界面
	 */
	public void initView() {

		// A missing key reads as "0", so the first run writes "1" with a synchronous commit and
		// every later run takes the else branch.
		SharedPreferences sp = getSharedPreferences("AppData", MODE_PRIVATE);
		if (sp.getString("first", "0").equals("0")) {
			sp.edit().putString("first", "1").commit();
			bFirst = true;
		} else {
			bFirst = false;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup _rootView = (ViewGroup) this.getWindow().getDecorView();

		SlideView slideView = (SlideView) this
				.findViewById(R.id.startSlideView);

		iconsView = (ViewGroup) this.findViewById(R.id.guide_cover_icons);
		 int h =
		 this.getResources().getDrawable(R.drawable.guide_pic1).getIntrinsicHeight();
		 int w =
		 this.getResources().getDrawable(R.drawable.guide_pic1).getIntrinsicWidth();
		ViewGroup[] guidePageView = {
				(ViewGroup) inflater.inflate(R.layout.guide_page1, _rootView,
						false),
				(ViewGroup) inflater.inflate(R.layout.guide_page2, _rootView,
						false),
				(ViewGroup) inflater.inflate(R.layout.guide_page3, _rootView,
						false) };
		this.setIvHw(h, w, guidePageView);
		
		for (int i = 0; i < guidePageView.length; i++) {
			slideView.addSubView(guidePageView[i]);
		}
		slideView.setOnSlideListener(listener);
		slideView.initSubview();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 12;
		// Creates one dot fewer than the subview count SlideView reports after initSubview. All
		// dots share one LayoutParams with a 12-pixel left margin.
		int len = slideView.getSubViewCount() - 1;
		for (int i = 0; i < len; i++) {
			ImageView niv = new ImageView(this);
			niv.setLayoutParams(lp);
			niv.setImageResource(R.drawable.guide_dot1);
			this.iconsView.addView(niv);
		}

		startPageView = (ViewGroup) this.findViewById(R.id.startPageView);
		View btn = guidePageView[guidePageView.length - 1]
				.findViewById(R.id.button_mashangtiyan);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextActivity();
			}
		});

		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	/**
	 * Scales each page's imageView1 against a 480x800 reference: larger screens keep the
	 * drawable's own size, and smaller ones shrink it. For example, a 640-pixel-high screen with h
	 * = 400 gives 640/800*400 = 320. Height and width are scaled separately, so the aspect ratio
	 * can change.
	 */
	public void setIvHw(int h, int w, ViewGroup[] guidePageView){
		for (int i=0;i<guidePageView.length;i++){
			ViewGroup.LayoutParams ivlp = guidePageView[i].findViewById(R.id.imageView1).getLayoutParams();
			ivlp.height = Util.getViewHeightInPix(this)>800?h:(int)(Util.getViewHeightInPix(this)*1d/800*h);
			ivlp.width = Util.getViewWidthInPix(this)>480?w:(int)(Util.getViewWidthInPix(this)*1d/480*w);
			guidePageView[i].findViewById(R.id.imageView1).setLayoutParams(ivlp);
		}
	}
	
	/**
	 * Returns the package's versionName after a fixed label prefix, or null when the package
	 * lookup throws NameNotFoundException.
	 */
	public String getVersionName() {
		String versionName = null;

		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = "版本号　V" + pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
