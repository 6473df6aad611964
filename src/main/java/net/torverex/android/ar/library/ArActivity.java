/*
 * Runs a camera-backed augmented view of nearby places. After the sensors register, a location fix
 * triggers a server login with up to three attempts, and then a background fetch builds the ArView
 * list. That list is laid out, drawn on the radar and starts the camera preview. From then on,
 * each accelerometer event turns the latest accelerometer and magnetic readings into a compass
 * heading and smooths it over ten samples. When the heading moves past the sensitivity threshold,
 * the ArViews are re-placed and the radar and compass rotate. One ProgressDialog is reused across
 * every stage, and sensors, the location receiver and the camera are acquired and released in the
 * matching lifecycle callbacks.
 */
package net.torverex.android.ar.library;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import net.torverex.android.ar.library.logic.ZoneManager;
import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.util.Location;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.library.widget.CompassView;
import net.torverex.android.ar.library.widget.Radar;

/**
 * 实体展示Activity
 */

@SuppressWarnings("deprecation")
public class ArActivity extends BaseActivity {
	private static final String TAG = "ArActivity";

	/**
	 * 装载ArView的布局，注意AbsoluteLayout.LayoutParams
	 */
	private AbsoluteLayout viewLayout;

	/**
	 * 摄像头用视图
	 */
	private SurfaceView surfaceView;

	/**
	 * Rotated to the same angle as the radar in resetRadar.
	 */
	private CompassView compassView;

	/**
	 * 使用ar功能的接口
	 */
	private IArTool arTool;

	/**
	 * 提示对话框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 雷达
	 */
	private Radar radar;

	/**
	 * 装载ArView的容器
	 */
	private List<ArView> arViews;

	/**
	 * 传感器管理
	 */
	private SensorManager sensorManager;

	/**
	 * 摄像机操作对象，包括启动关闭
	 */
	private Camera camera;

	/**
	 * 相机参数
	 */
	private Camera.Parameters parameters;

	/**
	 * 相机预览用的SurfaceHolder
	 */
	private SurfaceHolder cameraHolder;

	/**
	 * 容纳设备宽高的
	 */
	private int[] screenPixels;

	/**
	 * 定位结果的接收器
	 */
	private LocationReceiver receiver;

	/**
	 * 地理定位
	 */
	private Location location;

	/**
	 * 方向传感器的监听
	 */
	private MySensorEventListener sensorEventListener;

	/**
	 * 关闭按钮
	 */
	private ImageView close;

	/**
	 * 旋转的扫描条
	 */
	private ImageView scan;

	/**
	 * 灵敏度，避免过度抖动
	 */
	private int sensitivity = 3;

	/**
	 * 传感器是否正常工作标志位，不正常的手机就别折腾它啦
	 */
	private Boolean isSensor = true;

	/**
	 * Set only after startPreview has been called. surfaceDestroyed checks it, so the camera is
	 * stopped and released only once a preview was started.
	 */
	private boolean isPreview = false;

	/**
	 * 视图改变的时候记住上一层的指南针方向，方便做对比
	 */
	private double temp = Double.MIN_VALUE;

	/**
	 * Builds a zone page address from Config.WAP_SERVER, the zone id and skip=1, then hands it to
	 * the system through an ACTION_VIEW intent, so whichever app handles it opens the page.
	 */
	public void showZoneInfo(int zoneId) {
		String url = "http://" + Config.WAP_SERVER + "/zonepage.php?zone_id="
				+ zoneId + "&skip=1";
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Exposes the camera surface to subclasses. It stays GONE until initCamera runs after the
	 * first data render.
	 */
	protected SurfaceView getSurfaceView() {
		return surfaceView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ar);
		hideAppViews();

		// init must follow setContentView, because findView looks up views in the inflated layout.
		init();

		viewLayout = (AbsoluteLayout) findViewById(R.id.view);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 初始化界面和变量
	 */
	private void init() {
		arTool = new ArTool(this);

		progressDialog = new ProgressDialog(this);

		// Settings are loaded here, before getData and the sensor code read Config fields.
		Config.readSetting(this);

		// findView needs arTool to exist already, since it starts the scan bar's animation from
		// it.
		findView();

		location = new Location(this);

		// Element 0 is later passed to arTool.isBetween in resetView, and element 1 to
		// arTool.getArViews in getData.
		screenPixels = ArUtils.getDeviceResolution(this);

		Log.i("js671", screenPixels[0] + "," + screenPixels[1]);

		// Created here but registered only between onStart and onStop.
		receiver = new LocationReceiver();

		sensorEventListener = new MySensorEventListener();
	}

	private void findView() {
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		scan = (ImageView) findViewById(R.id.scan);
		scan.startAnimation(arTool.getRadarAnimation());

		radar = (Radar) findViewById(R.id.radar);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		// 取消相机预览
		surfaceView.setVisibility(View.GONE);

		compassView = (CompassView) findViewById(R.id.compassView);
		compassView.setImageResource(R.drawable.north);
	}

	/**
	 * Runs ZoneManager.login off the main thread. On status 0 it goes straight into getData with
	 * the dialog still showing. Any other final status dismisses the dialog, shows a toast and
	 * closes the activity.
	 */
	private void loginServer() {
		new AsyncTask<Integer, Integer, Integer>() { // 定义数据类型

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffdl\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd...");
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				// The do-while allows at most three attempts and stops at the first 0. For
				// example, fail, fail, 0 makes three calls and returns 0, while three failures
				// return the last failing code.
				int tryTime = 0;
				int statusCode = -1;
				do {
					tryTime++;
					Log.i(TAG, "\ufffd\ufffd" + tryTime + "\ufffd\ufffdl\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd");
					statusCode = ZoneManager.login();
				} while (tryTime < 3 && statusCode != 0);

				return statusCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					getData();
				} else {
					progressDialog.dismiss();
					Toast.makeText(ArActivity.this, "l\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_LONG)
							.show();
					finish();
				} // 根据返回值判断是否登录成功
			}
		}.execute(0);

	}

	/**
	 * Guarded by myCallback, so the surface is made visible and the callback added only once,
	 * however often data is rendered. Making the surface visible leads to its creation and so to
	 * surfaceCreated, which opens the camera.
	 */
	private void initCamera() {
		if (myCallback == null) {
			// 打开相机预览
			surfaceView.setVisibility(View.VISIBLE);
			cameraHolder = surfaceView.getHolder();
			// 设置SurfaceHolder的回调
			myCallback = new MyCallback();
			cameraHolder.addCallback(myCallback);
			// 设置surfaceview不维护自己的缓冲区，等待屏幕渲染引擎将内容推送到用户面前
			cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One listener is registered for both sensors at the fastest rate. registerListener
		// returns false when a sensor can't be enabled, which is how a missing sensor is detected
		// here.
		boolean isRegisteredA = sensorManager.registerListener(
				sensorEventListener, sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		boolean isRegisteredB = sensorManager.registerListener(
				sensorEventListener, sensorManager
						.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_FASTEST);

		// isSensor is never set back to true, so after one failed registration every later resume
		// takes the finish branch.
		if (!(isRegisteredA && isRegisteredB)) {
			isSensor = false;
		}

		// 加载布局并读取数据
		if (isSensor && (null == arViews)) {
			// Runs only while arViews is still null, so leaving and returning during loading
			// starts the location fix again.
			ZoneManager.initEnv(this);
			progressDialog.setMessage("\ufffd\ufffd\ufffd\u06b6\ufffd\u03bb...");
			progressDialog.show();
			location.startLocation();
		} else if (!isSensor) {
			progressDialog.dismiss();
			Toast.makeText(this,
					"\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\u05a7\ufffd\u05b7\ufffd\ufffd\uda92\udef8\ufffd\ufffd\ufffd",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// One call unregisters the listener from both sensors, so no heading updates arrive while
		// paused.
		sensorManager.unregisterListener(sensorEventListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(location.getACTION_NAME());
		// Location results arrive as broadcasts, so any sent while the activity is stopped are not
		// received.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		location.stopLocation();
		location = null;
		super.onDestroy();
	}

	/**
	 * x is the current heading in whole degrees. Each ArView that arTool.isBetween accepts for x
	 * and screenPixels[0] is shown and repositioned, and the others are hidden.
	 */
	private void resetView(int x) {

		for (int i = 0; i < arViews.size(); i++) {
			ArView arView = arViews.get(i);
			if (arTool.isBetween(arView, x, screenPixels[0])) {
				// The show animation runs only on the change from GONE to VISIBLE, so a view
				// already on screen is just moved, not re-animated on every heading update.
				if (arView.getVisibility() == View.GONE) {
					arView.setVisibility(View.VISIBLE);
					arView.startAnimation(arTool.getArShowAnimation(arView));
				}
				arView.setLayoutParams(arTool.getLayoutParams(arView));
			} else {
				if (arView.getVisibility() == View.VISIBLE) {
					// The hide animation likewise runs only for views currently visible, so views
					// that stay out of range are left alone.
					arView.startAnimation(arTool.getArHideAnimation(arView));
					arView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Both branches rotate by the negative of the heading. x = 90 gives 270, and x = 200 gives
	 * -200, the same angle as 160. The first branch keeps the value between 180 and 360, the
	 * second between -359 and -181.
	 */
	private void resetRadar(int x) {
		if (x >= 0 && x <= 180) {
			radar.setRound(360 - x);
			compassView.updateDirection(360 - x);
			radar.postInvalidate();
		} else {
			radar.setRound(-x);
			compassView.updateDirection(-x);
			radar.postInvalidate();
		}
	}

	/**
	 * 从服务器中拿数据
	 */
	private void getData() {
		// getArViews runs in the background, and any exception it throws is caught and turned into
		// a null result.
		new AsyncTask<Integer, Integer, List<ArView>>() { // 定义数据类型

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("\ufffd\ufffd\ufffd\u06bb\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected List<ArView> doInBackground(Integer... integers) {
				List<ArView> arViews = null;
				try {
					arViews = arTool.getArViews(screenPixels[1], Config.LENGTH,
							location);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return arViews;
			}

			@Override
			protected void onPostExecute(List<ArView> arViews) {
				// A null list keeps the activity open with a toast and leaves arViews null, so
				// sensor events compute nothing and the next resume starts location again.
				if (arViews != null) {
					renderView(arViews);
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					Toast.makeText(ArActivity.this,
							"\u00fb\ufffd\u043b\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(arViews);
			}
		}.execute(Config.LENGTH);
	}

	/**
	 * Empty hook called first in renderView, before the camera is set up and the views are laid
	 * out, so a subclass sees the fetched list before anything else.
	 */
	protected void onRenderView(List<ArView> arViews) {

	}

	/**
	 * Replaces any previous views with the new list and adds each one hidden. It also resets temp
	 * to 0, so the first averaged heading more than the sensitivity away from 0 places the views.
	 */
	private void renderView(List<ArView> arViews) {
		onRenderView(arViews);
		initCamera();
		Log.i(TAG, "\ufffd\ufffd\u0221\ufffd\ufffd" + arViews.size() + "\ufffd\ufffdarView");

		this.arViews = null;
		temp = 0;
		this.arViews = arViews;
		viewLayout.removeAllViews();
		// Adding from the last element to the first makes element 0 the last child, which the
		// layout draws on top of the others.
		for (int i = this.arViews.size(); i > 0; i--) {
			ArView arView = this.arViews.get(i - 1);
			arView.setVisibility(View.GONE);
			viewLayout.addView(arView);
		}
		arTool.drawRadar(arViews, radar);
	}

	/**
	 * 取样
	 */
	private final int rate = 10;

	/**
	 * Ring of the last ten headings, filled by getSample and averaged by getAverage.
	 */
	private double[] averages = new double[rate];

	/**
	 * Next slot to write, wrapping from 9 back to 0.
	 */
	private int index = 0;

	/**
	 * Stays true until the ring has been filled once.
	 */
	private boolean firstTime = true;

	/**
	 * 平均化
	 */
	private double getSample(double degree) {
		// Writes into a ring of 10 slots. Until the ring is first full, calls return
		// Double.MIN_VALUE as a "no sample yet" marker; from the call that fills the last slot on,
		// each call returns the mean.
		averages[index] = degree;
		index++;
		if (rate == index) {
			index = 0;
			firstTime = false;
		} else if (firstTime) {
			return Double.MIN_VALUE;
		}
		return getAverage(averages);
	}

	/**
	 * Plain arithmetic mean over all ten slots; for example, ten readings of 40 give 40.
	 */
	private double getAverage(double[] averages) {
		double averageValue = 0;
		for (int i = 0; i < averages.length; i++) {
			averageValue += averages[i];
		}

		return averageValue / averages.length;
	}

	/**
	 * MyCallback:SurfaceHolder.Callback
	 * 
	 */
	MyCallback myCallback;

	/**
	 * 地理定位更新后的消息处理
	 */
	class LocationReceiver extends BroadcastReceiver {
		/**
		 * A missing result extra counts as failure. On success the login starts; on failure the
		 * dialog closes but the activity stays open.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean result = intent.getBooleanExtra("result", false);

			if (result) {
				loginServer();
			} else {
				progressDialog.dismiss();
				Toast.makeText(ArActivity.this, "\ufffd\ufffd\u03bb\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 相机操作
	 */
	class MyCallback implements SurfaceHolder.Callback {
		/**
		 * Camera.open opens the first back-facing camera. Its parameters are cached for
		 * surfaceChanged and for the view-angle check in the sensor listener.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			if (camera == null) {
				try {
					camera = Camera.open();
					parameters = camera.getParameters();
				} catch (Exception e) {
					camera = null;
				}

			}
			// If opening fails, camera stays null and the activity closes.
			if (camera == null) {
				progressDialog.dismiss();
				Toast.makeText(ArActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0377\u02a7\ufffd\ufffd", Toast.LENGTH_LONG)
						.show();
				finish();
			}

		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// No camera opened, and the activity is finishing.
			if (camera == null) {
				return;
			}

			// Keeps the widest supported preview size, or the earlier one on ties. From 640x480,
			// 1280x720 and 320x240 it picks 1280x720.
			List<Camera.Size> listSize = parameters.getSupportedPreviewSizes(); // 获取支持的实际采集数据的尺寸列表
			Camera.Size better = null;
			for (int i = 0; i < listSize.size(); i++) {
				if (i == 0) {
					better = listSize.get(i);
				} else {
					if (better.width < listSize.get(i).width) {
						better = listSize.get(i);
					}
				}
			}

			parameters.setPreviewFrameRate(15);
			parameters.setPictureFormat(ImageFormat.JPEG);

			Log.i(TAG, "better.width=" + better.width + "  better.height"
					+ better.height);

			// Both orientations use the same preview size. Only portrait rotates the display by 90
			// degrees, and only above SDK level 7, since setDisplayOrientation exists from level
			// 8.
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				parameters.setPreviewSize(better.width, better.height);
			} else {
				parameters.setPreviewSize(better.width, better.height);
				// setDisplayOrientation这个方法只能在API8以上执行
				if (Integer.valueOf(Build.VERSION.SDK) > 7) {
					camera.setDisplayOrientation(90);
				}

			}

			// Parameters are applied before the preview display is attached and started.
			camera.setParameters(parameters);

			try {
				camera.setPreviewDisplay(cameraHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.startPreview();
			isPreview = true;
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing and nulling the camera lets surfaceCreated open it again when the surface
			// comes back.
			if (camera != null && isPreview) {
				isPreview = false;
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Latest accelerometer reading, replaced on each event by a copy of the event's array.
	 */
	float[] accelerometerValues = new float[3];

	float[] magneticFieldValues = new float[3];

	/**
	 * 方向传感器监听，根据手机转动来更新雷达和arview
	 */
	class MySensorEventListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			// Copies the camera's horizontal view angle into the shared Config.ANGLE whenever it
			// differs. Until the camera is open, parameters is null and Config.ANGLE keeps its
			// configured value.
			if (parameters != null
					&& Config.ANGLE != parameters.getHorizontalViewAngle()) {
				Config.ANGLE = parameters.getHorizontalViewAngle();

				Log.i(TAG, "\ufffd\ufffd\ufffd\ufffd=" + parameters.getFocalLength() + ",\u02ee\u01bd\ufffd\u04fd\ufffd="
						+ parameters.getHorizontalViewAngle() + ",\ufffd\ufffd\u05b1\ufffd\u04fd\ufffd="
						+ parameters.getVerticalViewAngle());

			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values.clone();

			}

			// Only accelerometer events drive updates, each paired with the most recent magnetic
			// reading. Nothing is computed until renderView has set arViews.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values.clone();

				if (arViews != null) {

					float[] R = new float[9];
					float[] values = new float[3];

					SensorManager.getRotationMatrix(R, null,
							accelerometerValues, magneticFieldValues);
					// values[0] is the azimuth in radians, from -pi to pi.
					SensorManager.getOrientation(R, values);
					// 获取的的为弧度值，转化为度
					double f = Math.toDegrees(values[0]);
					// 根据手机旋转方向纠正角度
					Configuration config = getResources()
							.getConfiguration();
					if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						f += 90;
					}
					// For example, -90 becomes 270 and 45 stays 45; in landscape, -90 + 90 gives
					// 0.
					f = (f + 360) % 360;// 确保角度在0-360之间
					// Until ten readings have been taken since the views appeared, sample is
					// Double.MIN_VALUE, the smallest positive double, used as a marker.
					double sample = getSample(f);

					// This applies only while temp still holds its initial marker. renderView sets
					// temp to 0 before any reading is taken, so after a render the warm-up
					// readings cause no update.
					if ((Double.MIN_VALUE == sample) && (temp == Double.MIN_VALUE)) {
						sample = f;
					}

					// Compares the last applied heading with the ten-reading average. With temp at
					// 0, an average of 2 is ignored, while an average of 10 exceeds the
					// sensitivity of 3 and triggers an update.
					double temprotation = temp - sample;

					// 灵敏度可改
					if ((Math.abs(temprotation) > sensitivity && sample != Double.MIN_VALUE)
							|| (temp == Double.MIN_VALUE)) {

						// The first accepted update also closes any dialog still open.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// Views and radar use the raw heading f truncated to whole degrees, not
						// the average. temp stores that raw value for the next comparison.
						resetView((int) f);
						resetRadar((int) f);
						temp = f;
					}

				}
			}
		}

	}

}
