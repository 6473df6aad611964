/*
 * Shows location-based AR content. A camera preview carries overlaid ArViews, a sliding drawer
 * holds an info list, and a menu overlay picks the data type. Every load goes through
 * getDataAndInitArView. It can be started by a menu pick, getData, a connectivity change or a
 * retry tap. It fetches views on a background task through the ArTool, then renders them and fills
 * the list. The flags isLocationUpDate, connectCount and isRunOnResume decide whether a load is
 * silent or allowed, and the finishing task clears them. The pause button freezes the last preview
 * frame as a rotated bitmap and stops the sensors until it is pressed again.
 */
package net.torverex.android.ar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.torverex.android.ar.aractivity.MenuOverlay;
import net.torverex.android.ar.library.BaseArActivity;
import net.torverex.android.ar.library.IArMessager;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.util.ArTool;
import net.torverex.android.ar.util.DensityUtil;
import net.torverex.android.ar.util.Util;
import net.torverex.android.ar.widget.CustomSlideDrawer;
import net.torverex.android.ar.widget.InfoListView;
import net.torverex.android.ar.widget.NewbieGuide;
import net.torverex.android.ar.widget.WaitingDialog;

/*
 * 显示特定位置内容的arActivity
 */
public class SingleArActivity extends BaseArActivity {

	private ImageView camera_view, close;
	private TextView location_info;
	/**
	 * The latest preview frame in NV21 format, copied by the preview callback and read only when
	 * pausing.
	 */
	private byte[] cameraBuffer; // 设备摄像头数据
	int handleHeight = 0;
	private CustomSlideDrawer my_sliding_drawer;
	/**
	 * Y of the last ACTION_DOWN on sliding_top; the drag distance is measured from it.
	 */
	private float mLastMotionY = 0;
	AudioManager mAudioManager;
	public ImageView kaishi;
	private Context context = null;
	private MenuOverlay menuOverlay = null;
	private WaitingDialog wd;
	/**
	 * Read from the "ISFIRSTTIME" intent extra, default false; when true the newbie guide is shown
	 * once in onCreate.
	 */
	private boolean bFristTime = false;
	private InfoListView infoListView = null;
	/**
	 * True between the drawer's onScrollOpen and onScrollClose; the back key and onResume use it,
	 * and the menu is restored on close only if it is set.
	 */
	private boolean infoListPageOpened = false;
	
	/**
	 * Only the info list's back button reacts here; it toggles the drawer through backTop.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.info_list_page_back_btn) {
				backTop ();
			}
			
		}
	};
	
	/**
	 * Builds the rotation matrix from both sensor readings and remaps it so device Y becomes X and
	 * device -X becomes Y, which suits a portrait camera. Returns the azimuth in degrees, between
	 * -180 and 180; an azimuth of pi/2 rad gives 90.
	 */
	@Override
	public double getDegrees(float[] accelerometerValues1, float[] magneticFieldValues1) {
		float[] R = new float[9];
	    float[] R2 = new float[9];//用于归一化摄像头坐标系
		float Values[] = new float[3];
		SensorManager.getRotationMatrix(R, null, accelerometerValues1, magneticFieldValues1);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R2);	
	    SensorManager.getOrientation(R2, Values);
		return Math.toDegrees(Values[0]);
	}
	
	/**
	 * Copies the camera's vertical view angle into the shared Config.ANGLE; does nothing until the
	 * camera parameters exist.
	 */
	@Override
	public void setViewAngle() {
		if(parameters!=null){
			if(Config.ANGLE != parameters.getVerticalViewAngle()){
				Config.ANGLE = parameters.getVerticalViewAngle();
			}
		}
	}
	
	/**
	 * The last requested data type, starting at 2; getData, the connectivity receiver and the
	 * retry tap reload with it.
	 */
	int currentType = 2;
	private MenuOverlay.OnMenuSelectListener onMenuSelectListener = new MenuOverlay.OnMenuSelectListener() {
		
		@Override
		public void onMenuSelect(View menu, int postion, int dataType, int[] dataSize) {
			// Position -1 only closes the single-content panel and loads nothing.
			if (postion == -1) {
				my_sliding_drawer.setSkipToWhichPage(true);
				singleContentIsOpen = false;
				return ;
			}
			
			getDataByType(dataType);
		}
	};
	
	/**
	 * 设置不同类型的AR内容显示
	 * @param type
	 * 		AR内容类型
	 */
	public void getDataByType(int type) {
		// Only types 0, 1 and 2 start a load and update currentType; any other value changes
		// neither.
		switch (type) {
		case 0:
			getDataAndInitArView(0);
			currentType = 0;
			break;
		case 1:
			getDataAndInitArView(1);
			currentType = 1;
			break;

		case 2:
			getDataAndInitArView(2);
			currentType = 2;
			break;
		default:
			break;
		}
		// The single-content panel is closed after every selection, whatever the type.
		if (singleContentIsOpen) {
			my_sliding_drawer.setSkipToWhichPage(true);
			singleContentIsOpen = false;
		}
		
		
	}

	/**
	 * True when a reload runs while data is already shown; it suppresses the loading dialog and
	 * the failure view, so the refresh is silent.
	 */
	boolean isLocationUpDate = false;
	/**
	 * Lets the connectivity receiver start at most one reload until a load task finishes and
	 * resets it to 0.
	 */
	int connectCount = 0;
	/**
	 * Starts location in the info list, then fetches on an AsyncTask; overlapping calls run as
	 * separate tasks.
	 */
	private void getDataAndInitArView(int dataType) {
		
		infoListView.startLocation();
		
		new AsyncTask<Integer, Integer, List<ArView>>() {
			@Override
			protected void onPreExecute() {
				if (!isLocationUpDate) getArDialogManager().setMessage("正在加载...");
				super.onPreExecute();
			}

			@Override
			protected List<ArView> doInBackground(Integer... params) {
				List<ArView> arViews = null;
				int dataType = params[0];
				try {
					// Any exception is printed and yields null, which is handled like an empty
					// server answer: the failure path.
					arViews = arTool.getArViews(layout_2.getHeight(), Config.LENGTH, location, dataType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return arViews;
			}

			@Override
			protected void onPostExecute(List<ArView> result) {
				if (result != null) {
					// While paused (isStop), the saved heading stopTemp is applied again, so the
					// new views and the radar match the frozen frame.
					renderView(result);
					if (isStop) {
						resetView(stopTemp);
						resetRadar((int) stopTemp);
					}

					// The cast needs arTool to be the ArTool set in onInit.
					infoListView.setData(((ArTool) arTool).getZones()); 
					
					getArDialogManager().dismiss();
									
				} else {
					// A failed silent reload keeps the current views and shows nothing; otherwise
					// the dialog switches to its failure layout, and tapping it retries.
					if (!isLocationUpDate) {
						wd.findViewById(R.id.loading_layout).setVisibility(View.GONE);
						wd.findViewById(R.id.load_fail_layout).setVisibility(View.VISIBLE);
					}
				}
				super.onPostExecute(result);
				// These resets run on both success and failure, which re-enables connectivity
				// reloads.
				connectCount = 0;
				isRunOnResume = false;
				isLocationUpDate = false;
			}
			
		}.execute(dataType);
	}
	

	@Override
	public void getData() {
		//如果第一次加载数据失败，然后定位数据更新之后，直接重新加载数据
		if (arViews == null || arViews.size() == 0) {
			// Both branches reload currentType. With no data yet (for example after a failed first
			// load) the dialog shows again; otherwise the reload is silent.
			getDataAndInitArView(currentType);
		} else {
			isLocationUpDate = true;
			getDataAndInitArView(currentType);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setLocationInfo() {
		location_info.setText("精确到" + location.getRadius() + "米");
	}
	
	
	/**
	 * infoListView must already be assigned by onInit, or setting its close listener fails.
	 */
	public void initMenuView () {
		context = this;
		
		menuOverlay = (MenuOverlay)findViewById(R.id.menuOverlay);
		menuOverlay.setOnMenuSelectListener(onMenuSelectListener);
		
		infoListView.setOnCloseBtnClickListener(menuClickListener);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar);
		
		bFristTime = getIntent().getBooleanExtra("ISFIRSTTIME", false);

		initMenuView();
		if (bFristTime) {
			new NewbieGuide(this).show();
		}
	}

	/**
	 * Left empty on purpose: the camera is set up by initCamera in onInit.
	 */
	@Override
	public void libInitCamare() {
		return;
	}

	public void doClick(View v) {
		backTop();
	}

	/**
	 * The direction last passed to setSkipToWhichPage through backTop. It starts false, so the
	 * first backTop passes true.
	 */
	private boolean isTop = false;

	public void backTop() {
		isTop = !isTop;
		my_sliding_drawer.setSkipToWhichPage(isTop);
	}

	private View sliding_top;

	/**
	 * Set while the preview callback copies a frame; frames arriving during a copy are skipped.
	 */
	boolean isCopy = false;
    Animation show;

	@Override
	protected void onInit() {
		initCamera();
        // Fades from 10% to full opacity over 1000 ms and makes camera_view visible when it
        // starts.
        show = new AlphaAnimation(0.1f, 1.0f);
        show.setDuration(1000);
        show.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				camera_view.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationEnd(Animation arg0) {
            }
        });
        // Registered with mBatInfoReceiver in onStart, which reacts only to ACTION_USER_PRESENT.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
		share_view = findViewById(R.id.share_view);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		surfaceView_layout = findViewById(R.id.surfaceView_layout);
		my_sliding_drawer = (CustomSlideDrawer) findViewById(R.id.my_sliding_drawer);
		sliding_top = findViewById(R.id.sliding_top);
        sliding_top.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// On the first pre-draw with menuWidth still 0, records sliding_top's height as
				// the drawer's menuWidth and calls backTop once; later passes skip this. Returning
				// true lets drawing go on.
				if (my_sliding_drawer.menuWidth == 0) {
					my_sliding_drawer.menuWidth = sliding_top.getHeight();
					backTop();
				}
				return true;
			}
		});
		sliding_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pointerIndex;
				int mActivePointerId = 0;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					mLastMotionY = event.getY();
					mActivePointerId = event.getPointerId(0);
					
		            infoListView.onDrag();
					// Consuming DOWN is what makes the following MOVE and UP events arrive.
					return true;

				case MotionEvent.ACTION_POINTER_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					if (mActivePointerId == -1) {
						return true;
					}
					pointerIndex = event.findPointerIndex(mActivePointerId);
					float y = event.getY(pointerIndex);
					// Positive when the finger moves up: going from y 500 to 450 gives deltaY 50.
					int deltaY = (int) -(y - mLastMotionY);

					// The drawer is clamped at scrollY 0 instead of scrolling past it: scrollY -30
					// with deltaY 50 gives 20 ≥ 0, so it snaps to 0.
					if (my_sliding_drawer.getScrollY() + deltaY >= 0) {
						// 收回
						my_sliding_drawer.scrollTo(0, 0);
						return true;
					}
					my_sliding_drawer.scrollBy(0, deltaY);
					break;

				case MotionEvent.ACTION_CANCEL:
					break;

				case MotionEvent.ACTION_UP:
					// There are three outcomes. Releasing at least 70dp below menuWidth opens the
					// page (false). Releasing within menuWidth of the bottom of the visible height
					// toggles through backTop. Anything else collapses (true). With menuWidth 100
					// and 70dp = 140px, a rawY of 300 gives 200 ≥ 140, so the page opens.
					if ((event.getRawY() - my_sliding_drawer.menuWidth) >= DensityUtil.dip2px(SingleArActivity.this, 70)) {
						my_sliding_drawer.setSkipToWhichPage(false);
						isTop = false;
					} else if ((event.getRawY()) >= Util.getViewHeightInPixNoStatusH(SingleArActivity.this) - my_sliding_drawer.menuWidth) {
						backTop();
					} else {
						my_sliding_drawer.setSkipToWhichPage(true);
						isTop = true;
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					break;
				}
				return false;
			}
		});

		// Tapping the AR area closes an open single-content panel.
		layout_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (singleContentIsOpen) {
					my_sliding_drawer.setSkipToWhichPage(true);
					singleContentIsOpen = false;
				}
			}
		});

		camera_view = (ImageView) findViewById(R.id.camera_view);
		location_info = (TextView) findViewById(R.id.location_info);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kaishi = (ImageView) findViewById(R.id.kaishi);
		kaishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				// Pausing stops the sensor listeners and sets isStop. If a frame was captured, it
				// goes NV21 → JPEG at quality 80 → Bitmap, is rotated 90° for portrait and is
				// shown over the preview; failures are only logged. Without a frame, the app
				// pauses with no still image.
				if (!isStop) {
					iv.setImageResource(R.drawable.kaishi);
					SingleArActivity.super.unRegisterSennorL();
					isStop = true;
					if (cameraBuffer != null) {
						try {
							Camera.Size size = camera.getParameters().getPreviewSize();
							YuvImage image = new YuvImage(cameraBuffer,ImageFormat.NV21,size.width, size.height,null);
							if (image != null) {
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
								Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
								stream.close();
								Matrix matrix = new Matrix();
								matrix.reset();
								matrix.postRotate(90);
								bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
								camera_view.setImageBitmap(bmp);
								camera_view.setVisibility(View.VISIBLE);
							}
						} catch (Exception ex) {
							Log.e("Sys", "Error:" + ex);
						}
					}
				} else {
					// Resuming registers the sensors again, hides the still image and restarts the
					// preview.
					iv.setImageResource(R.drawable.zanting);
					SingleArActivity.super.registerSennorL();
					isStop = false;
					camera_view.setVisibility(View.GONE);
					camera.startPreview();
				}
			}
		});

		// Opening the drawer hides the pause button and the menu and shows the list. Closing it
		// restores the button's baseline margin, closes the single-content panel and brings the
		// menu back only if the list page had been open.
		my_sliding_drawer.setScrollerListener(new CustomSlideDrawer.ScrollerListener() {

			@Override
			public void onScrolling(CustomSlideDrawer csd) {
			}

			@Override
			public void onScrollOpen(CustomSlideDrawer csd) {
				kaishi.setVisibility(View.GONE);
				
				infoListView.onShow();
				infoListPageOpened = true;
				menuOverlay.hideMenu();
			}

			@Override
			public void onScrollClose(CustomSlideDrawer csd) {
				setKaiShiLPBottom();
				kaishi.setVisibility(View.VISIBLE);
				singleContentIsOpen = false;
				
				Log.d("AR", "show menuback by list");
				if (infoListPageOpened) {
					Log.d("AR", "show menuback by list");
					menuOverlay.showMenu();
				}
				
				infoListView.onHide();
				infoListPageOpened = false;
			}
		});

		wd = new WaitingDialog(this);
		wd.setCanceledOnTouchOutside(false);
		
		// Tapping the failure layout retries with currentType.
		wd.findViewById(R.id.load_fail_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentType != -1) {
					getDataAndInitArView(currentType);
				}
			}
		});
		
		 setArMessager(new ArMessager());
		 setArTool(new ArTool(this));
		 setSensitivity(SensorManager.SENSOR_DELAY_UI);
		 
		//初始化展内的列表信息支撑
		 infoListView = (InfoListView)findViewById(R.id.info_list_page);
		 infoListView.init();
	}

	@Override
	public void setCameraCallBack() {
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// Each frame is copied into a fresh array, so a reader keeps the array it already
				// took.
				if (data.length > 0 && !isCopy) {
					isCopy = true;
					cameraBuffer = new byte[data.length];
					System.arraycopy(data, 0, cameraBuffer, 0, data.length);
					isCopy = false;
				}
			}
		});
	}

	@Override
	public void onRenderView(List<ArView> result) {
	}
	
	
	/**
	 * Set lazily to 70dp in pixels on the first showZoneInfo.
	 */
	private int singleScrollH = 0;
	private boolean singleContentIsOpen = false;
	@Override
	public void showZoneInfo(int zoneId) {
		if (singleScrollH == 0) {
			singleScrollH = DensityUtil.dip2px(this, 70);
		}
		// Only the first call while the panel is closed raises the pause button and opens the
		// panel. Later calls just point the list at the new zone, which keeps the margin from
		// being raised twice.
		if (!singleContentIsOpen) {
			setKaiShiLP(singleScrollH);
			my_sliding_drawer.setSkipToSingleContent(singleScrollH);
			singleContentIsOpen = true;
		} 
		
		infoListView.onPop(zoneId);
		
	}
	
	/**
	 * Adds h to the current bottom margin, so repeated calls add up.
	 */
	public void setKaiShiLP(int h) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) kaishi.getLayoutParams();
		lp.bottomMargin += h;
		kaishi.setLayoutParams(lp);
	}
	
	/**
	 * The first call records the current bottom margin as the baseline, and every call resets the
	 * margin to it. A baseline of 0 is recorded again on the next call.
	 */
	public void setKaiShiLPBottom() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) kaishi.getLayoutParams();
		if (bottom == 0) {
			bottom = lp.bottomMargin;
		}
		lp.bottomMargin = bottom;
		kaishi.setLayoutParams(lp);
	}
	
	private int bottom = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// An undefined orientation is forced back to portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 仅支持竖屏显示
		}
		super.onConfigurationChanged(newConfig);
	}

	private IntentFilter filter;
	public View share_view;
	View surfaceView_layout;

	@Override
	protected void onStart() {
		super.onStart();
		// Both receivers are registered here and unregistered in onStop, so they are active only
		// while the activity is started.
		registerReceiver(mBatInfoReceiver, filter);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
	}
	
	
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.e("connectionReceiver", "Data=="+intent.getDataString()+"Flags=="+intent.getFlags()+"Component=="+intent.getComponent()+"Categories=="+intent.getCategories());
				
				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
												
				NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Reacts only when the mobile or Wi-Fi network is connected.
				if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					Log.e("connectionReceiver", "连接connectCount=="+connectCount+"坐标=="+location.getLatitude()+"=="+location.getLongitude());
					// Reloads only if no connectivity reload is counted, the latitude is nonzero
					// (a fix exists), and no load has finished clearing isRunOnResume since
					// onResume.
					if (connectCount == 0 && location.getLatitude() != 0 && !isRunOnResume) { //避免重复加载数据
						connectCount++;
						getDataAndInitArView(currentType);
					}
				}
			}
		}
	};

	BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			// After an unlock, portrait is forced again and the camera surface is made visible.
			if (Intent.ACTION_USER_PRESENT.equals(action)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				surfaceView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mBatInfoReceiver);
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
	}
	

	boolean isRunOnResume = false;
	@Override
	protected void onResume() {
		surfaceView.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d("AR", "Activity onresume");
		if (menuOverlay != null) {
			menuOverlay.onResume();
		}
		
		// The menu is hidden again if the list page was open when the activity paused.
		if (infoListPageOpened) {
			Log.d("AR", "hide menuback onresume by list");
			menuOverlay.hideMenu();
		}
		
		
		super.onResume();
		// Set after super.onResume and cleared only when a load task finishes.
		isRunOnResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The surface is hidden on pause only on devices reporting exactly this release string.
		if (Build.VERSION.RELEASE.equals("2.3.6")) {
			surfaceView.setVisibility(View.GONE);
		}
	}

	/**
	 * 按下Back键时，提示用户再按一次退出
	 * */
	private long exitTimeStamp = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			// The back key works in order: collapse the list page, close the single-content panel,
			// show a hidden menu, then require a second press within 3000 ms to exit. Presses at t
			// and t+2000 finish and stop the app's location; a second press at t+4000 only
			// restarts the window.
			if (infoListPageOpened) {
				backTop();
			} else if (singleContentIsOpen) {
				my_sliding_drawer.setSkipToWhichPage(true);
				singleContentIsOpen = false;
			} else if (!menuOverlay.isShowing()) {
				menuOverlay.showMenu(true);
			} else if (exitTimeStamp == 0) {
				exitTimeStamp = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
			} else {
				if (System.currentTimeMillis() - exitTimeStamp > 3000) {
					exitTimeStamp = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
				} else {
					finish();
					// Assumes the application object is an ArApplication.
					ArApplication app = (ArApplication) getApplicationContext();
					app.location.stop();
				}
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/**
	 * Routes library dialog calls to the WaitingDialog. setMessage expects a String and always
	 * switches back to the loading layout before showing; show() does nothing.
	 */
	class ArMessager implements IArMessager {

		@Override
		public void setMessage(Object obj) {
			wd.setMessage((String) obj);
			wd.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			wd.findViewById(R.id.load_fail_layout).setVisibility(View.GONE);
			wd.show();
		}

		@Override
		public void dismiss() {
			wd.dismiss();
		}

		@Override
		public void show() {
		}

		@Override
		public boolean isShowing() {
			return wd.isShowing();
		}
	}
	
}
