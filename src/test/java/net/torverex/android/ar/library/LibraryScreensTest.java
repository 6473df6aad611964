/*
 * Drives both AR screens end to end in Robolectric with native graphics. Before each test Host
 * prepares the device and a GPS position at Host.LAT, Host.LNG. Each test then waits for ArView
 * labels to fill the R.id.view group and feeds in the camera surface callbacks and a heading. It
 * ends with tapLabelOpensZonePageAndCloseFinishes, which taps a label through the window and
 * expects the zone page intent and a finishing screen. Two tests check that a screen finishes when
 * sensors cannot be registered or the camera cannot be opened.
 */
package net.torverex.android.ar.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import net.torverex.android.ar.Host;
import net.torverex.android.ar.Whitebox;
import net.torverex.android.ar.library.widget.ArView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
        Host.fix(LocationManager.GPS_PROVIDER, Host.LAT, Host.LNG, 25);
    }

    /**
     * The group whose children are the zone labels; every child is cast to ArView.
     */
    static ViewGroup labels(android.app.Activity a) {
        return (ViewGroup) a.findViewById(R.id.view);
    }

    /** A finger's tap through the window, at the middle of what v draws. */
    static void tap(android.app.Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is taken in window coordinates. The events go through the activity's
        // dispatchTouchEvent, so they reach whichever view is actually on top at that spot.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a click rather than a long press
        // or a drag.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.later(16);
    }

    /** The lowest label in view that is drawn whole opens its zone page when tapped; the close button ends the screen. */
    static void tapLabelOpensZonePageAndCloseFinishes(android.app.Activity a) {
        Host.later(100);
        // Among visible labels that end inside the window, keeps the one with the largest top y.
        // lowest starts at -1, so a label at the very top still counts.
        ArView shown = null;
        int lowest = -1;
        for (int i = 0; i < labels(a).getChildCount(); i++) {
            ArView v = (ArView) labels(a).getChildAt(i);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (v.getVisibility() == View.VISIBLE && at[1] > lowest && at[1] + v.getHeight() <= a.getWindow().getDecorView().getHeight()) {
                shown = v;
                lowest = at[1];
            }
        }
        // A label reaching past the group's bottom would be clipped, and a tap at its middle could
        // miss it.
        assertTrue("the label area is not cut short", shown.getBottom() <= labels(a).getHeight());
        tap(a, shown);
        // The click must start a view intent; null here means the tap started no activity.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertNotNull("the tap reaches the label", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address carries the tapped label's zone id and skip=1.
        assertEquals("http://wap.travelguide.example/zonepage.php?zone_id=" + shown.zone.id + "&skip=1", page.getDataString());
        // The close button is tapped the same way, through the window.
        tap(a, a.findViewById(R.id.close));
        assertTrue(a.isFinishing());
    }

    @Test
    public void arActivityShowsNearestZonesByLevelAndHeading() throws Exception {
        // setup() runs create, start and resume, so the screen is live as a user would see it;
        // Host.screen points Host's helpers at it.
        ArActivity a = Robolectric.buildActivity(ArActivity.class).setup().get();
        Host.screen = a;
        // Labels arrive later, so waitFor holds until the first one is added.
        Host.waitFor(() -> labels(a).getChildCount() > 0);
        // Children are ordered farthest first: the last child is the nearest zone at level 1 and
        // the first is the farthest at level 3. Nearer labels therefore draw on top.
        ArView nearest = (ArView) labels(a).getChildAt(labels(a).getChildCount() - 1);
        ArView farthest = (ArView) labels(a).getChildAt(0);
        assertEquals(1, nearest.level);
        assertEquals(3, farthest.level);
        assertTrue(nearest.zone.distance <= farthest.zone.distance);
        boolean free = false;
        // The zone named 断桥残雪 must be among the labels; the assertion message marks it as a free
        // zone that must not be filtered out.
        for (int i = 0; i < labels(a).getChildCount(); i++) {
            free |= ((ArView) labels(a).getChildAt(i)).zone.sAbName.equals("断桥残雪");
        }
        assertTrue("every zone, free ones too", free);
        // The radar's background bitmap, private field bgbmp, must be loaded by now.
        assertNotNull(Whitebox.field(a.findViewById(R.id.radar), "bgbmp"));

        // Robolectric's SurfaceView shadow supplies a fake holder, and the surface callbacks are
        // invoked by hand with it.
        SurfaceHolder h = shadowOf(a.getSurfaceView()).getFakeSurfaceHolder();
        a.myCallback.surfaceCreated(h);
        // After surfaceCreated the private field parameters holds the camera's parameters. They go
        // to Host.driver with 360 before surfaceChanged reports a 320 x 470 surface.
        android.hardware.Camera.Parameters p = (android.hardware.Camera.Parameters) Whitebox.field(a, "parameters");
        Host.driver(p, 360);
        a.myCallback.surfaceChanged(h, 0, 320, 470);
        // With the heading at 60 the nearest label must be on screen.
        Host.heading(60);
        assertEquals(View.VISIBLE, nearest.getVisibility());
        tapLabelOpensZonePageAndCloseFinishes(a);
    }

    @Test
    public void arActivityWithoutSensorsFinishes() throws Exception {
        // ShadowSensorManager then makes every registerListener call return false, and the screen
        // must finish on that.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).setForceListenersToFail(true);
        ArActivity a = Robolectric.buildActivity(ArActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sonArActivityLeadsNewPlayerOnceThenOpensZones() throws Exception {
        // On first launch SonArActivity opens a guide in the private PopupWindow mPopupWindow.
        SonArActivity a = Robolectric.buildActivity(SonArActivity.class).setup().get();
        Host.screen = a;
        Host.waitFor(() -> labels(a).getChildCount() > 0);
        PopupWindow lead = (PopupWindow) Whitebox.field(a, "mPopupWindow");
        assertTrue(lead.isShowing());
        View page = lead.getContentView();
        ImageView picture = (ImageView) page.findViewById(R.id.new_player_image);
        // Each Next click swaps the guide picture, first to new_player_2, then to new_player_3; a
        // third click closes the guide.
        for (int drawable : new int[] {R.drawable.new_player_2, R.drawable.new_player_3}) {
            page.findViewById(R.id.btn_next).performClick();
            assertEquals(drawable, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        page.findViewById(R.id.btn_next).performClick();
        assertFalse(lead.isShowing());
        // Rendering the labels again must not reopen the guide, so it shows only once.
        a.renderView(a.arViews);
        assertFalse(lead.isShowing());
        // Host.camera(a) and a heading of 310 precede the tap, as the surface calls and heading 60
        // do for ArActivity.
        Host.camera(a);
        Host.heading(310);
        tapLabelOpensZonePageAndCloseFinishes(a);
    }

    /** A camera that another app holds: opening it fails, as a device's camera service says. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraClosesBothScreens() throws Exception {
        // ArActivity gets its surface callbacks through myCallback; once the camera fails to open
        // during them, it must finish.
        ArActivity a = Robolectric.buildActivity(ArActivity.class).setup().get();
        Host.waitFor(() -> labels(a).getChildCount() > 0);
        SurfaceHolder h = shadowOf(a.getSurfaceView()).getFakeSurfaceHolder();
        a.myCallback.surfaceCreated(h);
        a.myCallback.surfaceChanged(h, 0, 320, 470);
        assertTrue(a.isFinishing());
        // SonArActivity implements the surface callbacks itself, so they are called on the
        // activity directly.
        SonArActivity s = Robolectric.buildActivity(SonArActivity.class).setup().get();
        Host.waitFor(() -> labels(s).getChildCount() > 0);
        h = shadowOf(s.surfaceView).getFakeSurfaceHolder();
        s.surfaceCreated(h);
        s.surfaceChanged(h, 0, 320, 470);
        assertTrue(s.isFinishing());
    }
}
