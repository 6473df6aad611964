/*
 * Plays the device for Robolectric tests through shadows: connectivity, both motion sensors,
 * last-known fixes, camera callbacks and parameters, and time. device resets this state for each
 * test and must run first. fix, network and heading then change what the app sees. later and
 * waitFor move the main looper forward in steps of at most 50 ms, drawing screen after each step
 * so work driven by drawing runs. server and screen are static and outlive a single test.
 */
package net.torverex.android.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.torverex.android.ar.library.BaseArActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInServer;

/** The host's part, as a device would do it: network, sensors, a fix, the camera and time. */
public class Host {
    /** Inside the stand-in data's town, by West Lake. */
    public static final double LAT = 30.2500, LNG = 120.1500;
    /**
     * Kept across tests so the server starts only once per JVM; tests restore its port after
     * redirecting HTTP.
     */
    static StandInServer server;
    /** The screen the device draws as time passes (drawing runs scrolls such as the list drawer's). */
    public static Activity screen;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in server, started once per JVM, with HTTP pointed at it; a connected Wi-Fi; both sensors. */
    public static void device() throws Exception {
        // Frames (and with them the endless radar and progress animations) run as time passes.
        ShadowChoreographer.setPaused(true);
        // The animation clock a frame reads starts from now, not from an earlier test's time.
        AnimationUtils.currentAnimationTimeMillis();
        // Cleared so a previous test's activity is never drawn.
        screen = null;
        if (server == null) {
            server = StandInServer.startForThisJvm();
        }
        // Reconnects every time, since an earlier test may have left the network down.
        network(true);
        SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both states report TYPE_WIFI and only the connected flag differs, so
        // DeviceUtils.getAPNType gives TYPE_WIFI or -1.
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Also registered by type, for code that asks for the Wi-Fi network directly.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    public static void fix(String provider, double lat, double lng, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        // Stamped with the current wall-clock time, so the fix is never older than the test.
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(provider, l);
    }

    /** The surface callbacks a device makes, with the camera's view angles set as its driver would. */
    public static void camera(BaseArActivity a) {
        SurfaceHolder h = shadowOf(a.surfaceView).getFakeSurfaceHolder();
        a.surfaceCreated(h);
        // Writes into a.parameters between the two callbacks, so surfaceCreated must already have
        // filled that field; surfaceChanged then sees both angles at 60.
        driver(a.parameters, 60);
        a.surfaceChanged(h, 0, 320, 470);
    }

    /** What a camera driver reports: its focal length and view angles. */
    public static void driver(Camera.Parameters p, int angle) {
        // Values go in as strings under the keys that Camera.Parameters uses for focal length and
        // view angles; both angles take the same value.
        p.set("focal-length", "4.0");
        p.set("vertical-view-angle", String.valueOf(angle));
        p.set("horizontal-view-angle", String.valueOf(angle));
    }

    /** Accelerometer and magnetic readings for a device held flat, its top turned by turn degrees (ten, a full sample). */
    public static void heading(double turn) {
        SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // At turn 0 the magnetic reading is (0, 20, -40), along the device's top; at 90 it is
        // (-20, 0, -40). Gravity of (0, 0, 9.8) keeps the device flat.
        float x = (float) (20 * Math.sin(Math.toRadians(turn))), y = (float) (20 * Math.cos(Math.toRadians(turn)));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {-x, y, -40}).build());
        for (int i = 0; i < 10; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.8f}).build());
        }
    }

    /** Runs the main looper, with background work going on, until cond holds (10 s at most). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // A real-time deadline. Each pass moves device time forward by 16 ms, checks cond, then
        // sleeps 20 ms so background threads can progress; after 10 s it fails the test with an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Time moves before the first check, so even a condition that is already true costs
            // one 16 ms step.
            later(16);
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets device time pass, running what falls due. */
    public static void later(long ms) {
        // Steps of at most 50 ms: 120 ms runs as 50, 50 and 20, with a draw after each; 0 or less
        // does nothing.
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
            if (screen != null && !screen.isFinishing()) {
                draw(screen);
            }
        }
    }

    /** One frame of the window, drawn at the current time as the device's renderer would. */
    public static Bitmap draw(Activity a) {
        View decor = a.getWindow().getDecorView();
        try {
            // Sets the attach info's drawing time to the current uptime through reflection, so the
            // draw below runs at the current device time.
            Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(decor);
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Needs a laid-out window, because Bitmap.createBitmap rejects a width or height of 0.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        return b;
    }
}
