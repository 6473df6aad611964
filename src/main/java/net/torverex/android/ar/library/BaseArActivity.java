/*
 * Runs an augmented-reality screen that lays ArView markers over a live camera preview and moves
 * them as the device heading changes. Setting the content view triggers init, which builds the
 * tool, Location and sensor objects. onStart then registers the location receiver, and onResume
 * registers the accelerometer and magnetic sensors and starts locating. A successful location
 * broadcast leads to a login with up to three attempts, then to a background fetch whose result
 * renderView places in the layout while it opens the camera surface. Each accelerometer event
 * computes a smoothed heading and, once it moves past the sensitivity, repositions the markers,
 * radar and compass.
 */
package net.torverex.android.ar.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.util.Location;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.library.widget.CompassView;
import net.torverex.android.ar.library.widget.Radar;

/**
 * AR界面基类
 */
public abstract class BaseArActivity extends BaseActivity implements SensorEventListener, SurfaceHolder.Callback {

    private final static String TAG = "ArActivity";				// 打印器标记
	/**
	 * Set by renderView and null until the first successful fetch; onSensorChanged skips all
	 * marker work while it is null.
	 */
	public List<ArView> arViews;								// 记录ar展示
	private SensorManager sensorManager;						// 传感器管理
	private SensorEventListener sensorEventListener;			// 传感器监听器
	/**
	 * Created in init, registered in onStart and unregistered in onStop.
	 */
	private LocationReceiver receiver; 							// 地理定位结果广播接收器
	public Camera camera;										// 照相对象
	public Camera.Parameters parameters;						// 相机参数
	/**
	 * Index 0 is passed as the width to isBetween, and index 1 as the first argument of
	 * getArViews.
	 */
	public int[] screenPixels;									// 屏幕像素
	public SurfaceView surfaceView;
	public SurfaceHolder cameraHolder;
	public CompassView compassView;
	public Radar radar;											// 雷达对象
	public Location location;									// 地图定位工具类
	public IArTool arTool;
	public AbsoluteLayout layout_2;
	private ImageView scan;
	private int sensitivity = 3;								// 设置屏幕最小滚动值,即传感器的灵敏度，角度的变化超过该值才滚动屏幕
	/**
	 * Null unless setArMessager is called. onResume, the receiver and both background tasks call
	 * it directly, so it must be set before the first resume.
	 */
	private IArMessager arMessager = null;						// 提示信息工具

	/**
	 * Set only after startPreview succeeds in surfaceChanged; surfaceDestroyed releases the camera
	 * only while this is true.
	 */
	public boolean isPreview= false;							// 是否相机预览
	/**
	 * Recomputed on each registerSennorL call; when isStop skips registration it keeps its
	 * previous value.
	 */
	private Boolean isSensor = true;
	public boolean isStop = false;								// 停止标记
	public int locationCount = 0;								// 地理定位服务启动次数，用于判断提示用户加载信息
	/**
	 * Limits the location-failure toast to one per activity instance.
	 */
	int toastCount = 0;											// 提示信息计算器
	/**
	 * Once true, later location fixes skip the login and fetch data directly.
	 */
	private boolean isLoginSuccess = false;						// 判断服务器是否登陆登陆成功
	
	/**
	 * Updated on accelerometer events; each new value triggers a heading computation.
	 */
	float[] accelerometerValues = new float[3];					//加速度值数组
	/**
	 * Stored on magnetic events and read when the next accelerometer event arrives; zeros until
	 * the first magnetic reading.
	 */
	float[] magneticFieldValues = new float[3];					//地磁场
	float degreeX;

	public double stopTemp = 0;									// 绘制雷达的角度临时变量
	/**
	 * Double.MIN_VALUE marks that no heading has been applied yet; renderView sets it to 0.
	 */
	public double temp= Double.MIN_VALUE;						// 绘制AR标识的角度临时变量
	public final int rate = 10;									// 方向传感器采样个数
	/**
	 * Ring buffer of the last rate headings that getSample averages.
	 */
	public double[] averages = new double[rate];				// 方向传感器的值的集合
	/**
	 * Next write slot in averages, wrapping from rate back to 0.
	 */
	public int index = 0;										// 方向传感器触发次数计算器
	public boolean firstTime = true;							// 判断是否是第一次触发方向传感器

	/**
	 * 设置屏幕最小滚动值,即传感器的灵敏度，角度的变化超过该值才滚动屏幕
	 */
	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}
	
	/**
	 * 配置屏幕常亮
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * 获取提示信息工具类
	 */
	public IArMessager getArDialogManager() {
		return arMessager;
	}
	
	/**
	 * 设置Ar辅助工具类
	 */
	public void setArTool(IArTool arTool) {
		this.arTool = arTool;
	}

	/**
	 * 设置提示信息工具类
	 */
	public void setArMessager(IArMessager arMessager) {
		this.arMessager = arMessager;
	}

	/**
	 * 获取摄像头参数
	 */
	public Camera.Parameters getParameters() {
		return parameters;
	}

	/**
	 * Called last in init, so subclasses can already use arTool, location, screenPixels and
	 * sensorManager.
	 */
	protected abstract void onInit();

	/**
	 * 重写onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When isStop is true, sensors stay unregistered, and isSensor keeps its last value.
		if(!(isStop)){
			// 注册传感器
			registerSennorL();
		}
		if(isSensor){
			// 初始化AR环境
			arTool.initEnv();
			// The loading message appears only on the first resume, because locationCount is never
			// reset.
			if (locationCount == 0){
				// 提示用户，正在加载
				arMessager.setMessage("正在加载...");
				locationCount ++;
			}
			// 开始地理定位
			if(location != null){
				location.startLocation();
			}
		} else if(!(isSensor)) {
			// 取消提示用户
			arMessager.dismiss();
			// Reached when either sensor failed to register.
			Toast.makeText(this, "您的设备不支持方向传感器", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 注册传感器和它的监听器
	 */
	public void registerSennorL() {
		Sensor magneticFieldSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both registrations use the fastest delay because onSensorChanged smooths readings
		// itself.
		boolean bAccelerometerResult = sensorManager.registerListener(
				sensorEventListener, accelerometerSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		boolean bMagneticResult = sensorManager.registerListener(
				sensorEventListener, magneticFieldSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		isSensor = true;
		// isSensor becomes false unless both registrations report success.
		if (!(bMagneticResult && bAccelerometerResult)) {
			isSensor = false;
		}
	}
	
	/**
	 * 重写onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 取消注册传感器监听
		unRegisterSennorL();
		// 暂停地理定位
		if (location != null) {
			location.stopLocation();
		}
	}

	/**
	 * 取消注册传感器和它的监听器
	 */
	public void unRegisterSennorL() {
		// Removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(sensorEventListener);
	}

	/**
	 * 实现onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		// Listens for the action that Location broadcasts. This depends on init having run, which
		// happens when the subclass sets its content view in onCreate.
		filter.addAction(location.getACTION_NAME());
		registerReceiver(receiver, filter);
	}

	/**
	 * 实现onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 注销广播接收器
		unregisterReceiver(receiver);
	}

	/**
	 * 实现onDestroy
	 */
	@Override
	protected void onDestroy() {
		// 注销地理定位
		location.stopLocation();
		// Cleared so that nothing uses the stopped Location after destroy.
		location = null;
		super.onDestroy();
	}
	
	/**
	 * 重写BaseActivity的onContentChanged
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Each content change runs init again and builds new tool, Location and receiver objects.
		init();
	}
	
	/**
	 * 初始化工作
	 */
	public void init() {
		// 初始化工具类
		arTool = new ArTool(this);
		// 读取设置
		Config.readSetting(this);
		// 初始化组件
		findView();
		// 地理定位工具类
		location = new Location(this);
		// 初始化屏幕像素
		screenPixels = ArUtils.getDeviceResolution(this);
		Log.i("js671", screenPixels[0] + "," + screenPixels[1]);
		// 广播接收器
		receiver = new LocationReceiver(); 
		// 传感器监听器
		sensorEventListener = this;
		// 传感器管理
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Hands control to the subclass once every shared field is in place.
		onInit();
	}

	/**
	 * 初始化view
	 */
	public void findView() {
		layout_2 = (AbsoluteLayout) findViewById(R.id.view);
		scan = (ImageView) findViewById(R.id.scan);
		// Needs arTool, which is why init creates it before calling findView.
		scan.startAnimation(arTool.getRadarAnimation());
		radar = (Radar) findViewById(R.id.radar);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		// Hidden until renderView calls initCamera, so the camera surface opens only after data
		// has arrived.
		surfaceView.setVisibility(View.GONE);
		surfaceView.setKeepScreenOn(true);
		compassView = (CompassView) findViewById(R.id.compassView);
		compassView.setImageResource(R.drawable.north);
	}

	/**
	 * 待子类实现，定位成功后设置位置信息
	 */
	public void setLocationInfo(){
	}

	/**
	 * 服务器登录，注册
	 */
	public void loginServer() {
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				int i = 0;
				int result = -1;
				// 最多尝试连接三次
				while(i < 3 && result != 0){
					i++;
					Log.i(TAG, "第" + i + "次连接服务器");
					try {
						result = arTool.login();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Only 0 counts as success, and success goes straight on to fetching data.
				if (result == 0) {
					isLoginSuccess = true;
					// 获取数据
					getData();
				} else {
					arMessager.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute(0);
	}
	
	/**
	 * 广播接收
	 */
	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "result" extra is treated as failure.
			boolean result = intent.getBooleanExtra("result", false);
			if(result){
				// 设置位置信息
				setLocationInfo();
				// Login runs only until it succeeds once; later fixes fetch data directly.
				if(!(isLoginSuccess)){
					// 服务器登陆 
					loginServer();
				} else{
					// 获取数据
					getData();
				}
			} else {
				arMessager.dismiss();
				// After the first failure toast, later failures only dismiss the message.
				if(toastCount == 0){
					Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();	
					toastCount ++;
				}
			}
		}
	}

	/**
	 * 重写onAccuracyChanged,空方法
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * 重写onSensorChanged,处理方向传感器的事件
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		/** 此方法为回调方法，在角度改变时触发 **/
		/**
		 * 更新水平视角
		 */
		setViewAngle();
		// Magnetic events only store values; the heading is computed on accelerometer events using
		// the latest magnetic reading.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			magneticFieldValues = event.values.clone();
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = event.values.clone();
			if(arViews != null){
				// getDegrees returns the azimuth in the range -180 to 180.
				double degree = getDegrees(accelerometerValues, magneticFieldValues);
				// Shifts by +90 in landscape and -90 otherwise. For example, an azimuth of -30 in
				// portrait becomes -120, and the modulo on the next line makes it 240.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					degree += 90;
				}else{
					degree -= 90;
				}
				degree = (degree + 360) % 360;
				// Returns Double.MIN_VALUE until the buffer has filled once.
				double sample = getSample(degree);
				// Before any heading is applied and while the buffer is still filling, the raw
				// degree stands in for the sample.
				if(sample == Double.MIN_VALUE && temp == Double.MIN_VALUE){
					sample = degree;
				}
				// An update happens on the first pass, or when a valid sample differs from the
				// last applied heading by more than sensitivity. For example, with temp 100,
				// sample 102.5 and sensitivity 3, the difference is 2.5, so nothing changes.
				double dalta = temp - sample;
				/** 转过的角度+系统设定角度+firstTime=true做第一次刷新 **/
				if ((Math.abs(dalta) > sensitivity && sample != Double.MIN_VALUE) || temp == Double.MIN_VALUE) {
					/** 重新设置，AR标识的位置 **/
					resetView(degree);
					/** 重新设置，radar的位置 **/
					resetRadar((int)degree);
					// The raw degree is stored, not the averaged sample, so later comparisons are
					// made against the raw heading.
					temp = degree;
					// 用作停止扫描时的角度
					stopTemp = degree;
				}
			}
		}
	}

	/**
	 * 更新水平视角，并打印焦距和视角信息
	 */
	public void setViewAngle() {
		// parameters stays null until surfaceCreated, so Config.ANGLE is copied only once the
		// camera is open and only when it differs.
		if (parameters != null
				&& Config.ANGLE != parameters.getHorizontalViewAngle()) {
			Config.ANGLE = parameters.getHorizontalViewAngle();
			Log.i(TAG, "焦距=" + parameters.getFocalLength() + ",水平视角="
					+ parameters.getHorizontalViewAngle() + ",垂直视角="
					+ parameters.getVerticalViewAngle());
		}
	}

	/**
	 * 角度获取,根据地磁等计算方向传感器角度
	 * @param accelerometerValues
	 * @param magneticFieldValues
	 */
	public double getDegrees(float[] accelerometerValues,float[] magneticFieldValues) {
		float[] R = new float[9];
		float[] values = new float[3];
		// The inclination matrix is not needed, so null is passed.
		SensorManager.getRotationMatrix(R, null, accelerometerValues,
				magneticFieldValues);
		SensorManager.getOrientation(R, values);
		// values[0] is the azimuth in radians, from -π to π.
		return Math.toDegrees(values[0]);
	}

	/**
	 * 数据获取
	 */
	public void getData() {
		AsyncTask<Integer, Integer, List<ArView>> task = new AsyncTask<Integer, Integer, List<ArView>>() {
			protected void onPreExecute() { 
				// Replaces the loading text before the background work starts.
				arMessager.setMessage("正在获取附近景区...");
				super.onPreExecute();
			};

			@Override
			protected List<ArView> doInBackground(Integer... params) {
				List<ArView> arViews = null;
				try {
					// Any exception leaves the result null, which onPostExecute reports as no
					// data.
					arViews = arTool.getArViews(screenPixels[1], Config.LENGTH, location);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return arViews;
			}

			@Override
			protected void onPostExecute(List<ArView> result) {
				// The message is dismissed in both branches.
				if (result != null) {
					renderView(result);
					arMessager.dismiss();
				} else {
					arMessager.dismiss();
					Toast.makeText(getApplicationContext(), "没有获取到附近景区，请检查网络", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		};
		task.execute(Config.LENGTH);
	}

	/**
	 * 渲染view
	 * @param result 落入ar区域的点
	 */
	public void renderView(List<ArView> result) {
		// 初始化照相机
		libInitCamare();
		
		// Runs before arViews is replaced, so the subclass can change the list that gets laid out.
		onRenderView(result);
		Log.i(TAG, "获取到" + result.size() + "个arView");
		arViews = null;
		// Set to 0 rather than the sentinel, so after a new fetch the markers refresh once the
		// averaged heading differs from 0 by more than sensitivity.
		temp = 0;
		arViews = result;
		// Old markers are removed before adding the new ones. They are added from last to first,
		// and all start GONE until resetView finds them in view.
		layout_2.removeAllViews();
		// 把新加载的ar标示放到最前面
		for(int i=arViews.size(); i>0; i--){
			ArView view = arViews.get(i - 1);
			view.setVisibility(View.GONE);
			layout_2.addView(view);
		}
		// 2、绘制雷达
		arTool.drawRadar(result, radar);
	}
	
	/**
	 * 响应点击景点动作, 由子类实现实现点击后的操作，展示详情页面
	 * @param position
	 */
	public abstract void showZoneInfo(int position);
	
	/**
	 * 初始化照相机
	 */
	public void libInitCamare() {
		// Makes the camera surface visible; the surface callbacks then open the camera and start
		// the preview.
		initCamera();
	}

	/**
	 * 初始化相机
	 */
	public void initCamera() {
		// Showing the surface leads to surfaceCreated and surfaceChanged through the callback
		// added below.
		surfaceView.setVisibility(View.VISIBLE);
		cameraHolder = surfaceView.getHolder();
		cameraHolder.setKeepScreenOn(true);
		// Transparent format so the layout drawn over the preview can show through.
		cameraHolder.setFormat(PixelFormat.TRANSPARENT);
		cameraHolder.addCallback(this);
		// The push-buffer type is required for camera preview on older Android versions and is
		// ignored on newer ones.
		cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 相机状态改变事件
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// parameters comes from surfaceCreated and is needed here. Without a camera the activity
		// is finishing.
		if (camera == null) {
			return;
		}
		// Keeps the widest supported size, and only a strictly wider size replaces it. For
		// example, from 640x480, 1280x720 and 1280x960 it keeps 1280x720.
		List<Camera.Size> size = parameters.getSupportedPreviewSizes();
		Camera.Size better = null;
		// 选取宽度最大的预览尺寸
		for (int i = 0; i < size.size(); i++) {
			if (i == 0) {
				better = size.get(i);
			} else if (better.width < size.get(i).width) {
				better = size.get(i);
			}
		}
		parameters.setPreviewFrameRate(15);
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		Log.i(TAG, "better.width=" + better.width + "  " + "better.height"+ better.height);
		
		// 获得当前屏幕的方向
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Both orientations use the same size; portrait only rotates the display.
			parameters.setPreviewSize(better.width, better.height);
		} else {
			parameters.setPreviewSize(better.width, better.height);
			// Build.VERSION.SDK is a string holding the API level, so it is parsed before being
			// compared.
			if (Integer.valueOf(Build.VERSION.SDK) > 7) {
				camera.setDisplayOrientation(90);
			}
		}
		camera.setParameters(parameters);
		try {
			// A failure here is only logged, and startPreview is still called.
			camera.setPreviewDisplay(cameraHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.startPreview();
		isPreview = true;
	}

	/**
	 * 待子类实现，设置相机回调
	 */
	public void setCameraCallBack() {
		
	}
	/**
	 * 相机创建事件
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only once; an existing camera is reused.
		if (camera == null) {
			try {
				camera = Camera.open();
				// The subclass hook runs after the camera opens and before its parameters are
				// read.
				setCameraCallBack();
				parameters = camera.getParameters();
			} catch (Exception e) {
				camera = null;
			}
		}
		// If the camera cannot be opened, the activity shows a toast and finishes.
		if (camera == null) {
			Toast.makeText(getApplicationContext(), "打开摄像头失败", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 相机销毁事件
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases only after a preview has started, and clears isPreview first so a repeated call
		// does nothing.
		if (camera != null && isPreview) {
			isPreview = false;
			camera.stopPreview();
			// 清除预览回调
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * 获取样本传感器值，得到一个比较稳定的传感器角度值 a[0]+a[1]+...+a[n]
	 * 
	 * @param degree
	 */
	public double getSample(double degree) {
		// This is a ring buffer of rate entries. When index wraps to 0 it returns the average of
		// all ten and the buffer counts as filled. Otherwise, while firstTime is true, it returns
		// Double.MIN_VALUE; once filled, every reading returns the average.
		averages[index] = degree;
		// For example, during the first fill the first nine readings return Double.MIN_VALUE and
		// the tenth returns the average. After that, each reading overwrites the oldest slot.
		index ++;
		if(rate == index) {
			index = 0;
			firstTime = false;
		} else if(firstTime){
			return Double.MIN_VALUE;
		}
		return getAverage(averages);
	}

	/**
	 * 求数组的平均值
	 * 
	 * @param group
	 */
	public double getAverage(double[] group) {
		// Divides by the full array length, so every slot counts.
		double sum = 0;
		for (int i = 0; i < group.length; i++) {
			sum += group[i];
		}
		return sum / group.length;
	}
	
	/**
	 * 重置画布，根据传感器带的参数值重新设置画布范围
	 */
	public void resetView(int degree) {
		// Same logic as the double overload, but calls the int isBetween overload.
		for (int i = 0; i < arViews.size(); i++) {
			ArView view = arViews.get(i);
			boolean flag = arTool.isBetween(view, degree, screenPixels[0]);
			// 在视野内
			if (flag) {
				// The show animation plays only when a marker becomes visible, and its position is
				// refreshed on every call while it is in view.
				if (view.getVisibility() == View.GONE) {
					// 设置layout的可用性
					view.setVisibility(View.VISIBLE);
					view.startAnimation(arTool.getArShowAnimation(view));
				}
				// 设置layout在屏幕上的出现位置
				AbsoluteLayout.LayoutParams params = arTool.getLayoutParams(view);
				view.setLayoutParams(params);
			} else { // 出界处理
				if (view.getVisibility() == View.VISIBLE) {
					view.startAnimation(arTool.getArHideAnimation(view));
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * overload of resetView for a double degree
	 * 
	 * @param degree
	 *            the degree of the compass
	 */
	public void resetView(double degree) {
		// The overload that onSensorChanged calls.
		for (int i = 0; i < arViews.size(); i++) {
			ArView view = arViews.get(i);
			boolean flag = arTool.isBetween(view, degree, screenPixels[0]);
			// 在视野内
			if (flag) {
				if (view.getVisibility() == View.GONE) {
					// 设置layout的可用性
					view.setVisibility(View.VISIBLE);
					view.startAnimation(arTool.getArShowAnimation(view));
				}
				// 设置layout在屏幕上的出现位置
				AbsoluteLayout.LayoutParams params = arTool.getLayoutParams(view);
				view.setLayoutParams(params);
			} else { // 出界处理
				if (view.getVisibility() == View.VISIBLE) {
					view.startAnimation(arTool.getArHideAnimation(view));
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 重置雷达，转动扫描线和指南针
	 */
	public void resetRadar(int degree) {
		// Both branches give -degree modulo 360. For example, 90 becomes 270, and 270 becomes
		// -270, which points the same way as 90.
		if (degree >= 0 && degree <= 180) {
			// 雷达扫描
			radar.setRound(360 - degree);
			// 指南针转向位置
			compassView.updateDirection(360 - degree);
			// postInvalidate requests a redraw without needing to run on the UI thread.
			radar.postInvalidate();
		} else {
			radar.setRound(0 - degree);
			compassView.updateDirection(0 - degree);
			radar.postInvalidate();
		}
	}

	/**
	 * 待子类实现，在渲染view之前实现对arViews的相关操作，例如：分组，添加选框等标记
	 * @param result 落入ar区域的点
	 */
	public abstract void onRenderView(List<ArView> result);
}
