/*
 * Drives the AR screen end to end with a location fix, camera, sensors and server supplied by
 * Host. Each test places a fix with Host.fix through start(), builds SingleArActivity and waits in
 * loaded() until arViews is filled and the loading dialog has closed. Tests then check label order
 * and filtering, which labels show for a given heading, category reloads, the info list and
 * single-item panel, camera and sensor pause, the back-key sequence, location and network failures
 * and login failure. State that no view shows is read through Whitebox.
 */
package net.torverex.android.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.widget.ArView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleArActivityTest {
    /**
     * The activity under test, set by start() so that the helper methods can reach it.
     */
    SingleArActivity a;

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /**
     * A null provider skips Host.fix, so the screen starts with no location at all.
     */
    SingleArActivity start(String provider) throws Exception {
        if (provider != null) {
            Host.fix(provider, Host.LAT, Host.LNG, 25);
        }
        a = Robolectric.buildActivity(SingleArActivity.class).setup().get();
        Host.screen = a;
        return a;
    }

    void loaded() throws Exception {
        // arViews is tested for null first because it is null until the first load; the dialog
        // check then makes sure loading has fully closed.
        Host.waitFor(() -> a.arViews != null && !a.arViews.isEmpty() && !a.getArDialogManager().isShowing());
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first label with this short name, or null; equals is called on sAbName, so a
     * label with a null name throws here.
     */
    ArView label(String name) {
        for (ArView v : a.arViews) {
            if (v.zone.sAbName.equals(name)) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void nearbyPlacesShowAsLabelsRadarAndList() throws Exception {
        start(LocationManager.GPS_PROVIDER);
        // The loading dialog is already up right after setup, before any places arrive.
        assertTrue(a.getArDialogManager().isShowing());
        loaded();
        assertEquals("精确到25米", text(R.id.location_info));
        // Labels must come sorted by rising distance and mix both data types, with at least one of
        // type 0 but not only those. Every type-0 label must have a positive price, so a free zone
        // never becomes a label.
        int zones = 0, prev = -1;
        for (ArView v : a.arViews) {
            assertTrue(v.zone.distance >= prev);
            prev = v.zone.distance;
            zones += v.zone.dataType == 0 ? 1 : 0;
            assertTrue(v.zone.dataType == 1 || v.zone.iPrice > 0);
        }
        assertTrue(zones > 0 && zones < a.arViews.size());
        assertNull("free zones are left out", label("断桥残雪"));
        // The nearest label is drawn at level 1 and the farthest at level 2.
        assertEquals(1, a.arViews.get(0).level);
        assertEquals(2, a.arViews.get(a.arViews.size() - 1).level);
        ArView hotel = label("孤山小筑");
        assertEquals("￥380", hotel.price.getText().toString());
        assertTrue(hotel.distance.getText().toString().endsWith("m"));
        assertEquals("￥35", label("雷峰塔").price.getText().toString());
        // The list holds one row per label, and the radar has built its background bitmap.
        assertEquals(a.arViews.size(), ((ListView) a.findViewById(R.id.info_detail_list)).getAdapter().getCount());
        assertNotNull(Whitebox.field(a.radar, "bgbmp"));
    }

    @Test
    public void labelsFollowTheHeading() throws Exception {
        start(LocationManager.GPS_PROVIDER);
        loaded();
        Host.camera(a);
        ArView nearest = a.arViews.get(0);
        // Three headings are tried, the last being the nearest label's own bearing. A label shows
        // exactly when its bearing lies within 30° of the heading, half of Config.ANGLE's 60.
        // Example: at heading 30, a bearing of 350 gives (350-30+360)%360 = 320, so it is outside;
        // a bearing of 55 gives 25, so it is inside.
        for (double turn : new double[] {30, 150, nearest.angle}) {
            Host.heading(turn);
            assertEquals(60f, Config.ANGLE, 0);
            double heading = a.temp;
            int shown = 0;
            for (ArView v : a.arViews) {
                double off = (v.angle - heading + 360) % 360;
                boolean inside = off < 30 || off > 330;
                assertEquals(v.zone.sAbName, inside ? View.VISIBLE : View.GONE, v.getVisibility());
                shown += inside ? 1 : 0;
            }
            assertTrue(shown > 0);
            // The compass turns by the negative heading: a heading of 150 means a rotation of 210,
            // taken mod 360 on both sides.
            assertEquals((float) ((360 - (int) heading) % 360), (a.compassView.getRotation() + 360) % 360, 0.01);
        }
        // After layout settles, the nearest label must fit inside layout_2 and above the list
        // handle's top, and the handle itself must lie inside the window.
        Host.later(100);
        int[] at = new int[2], handle = new int[2];
        nearest.getLocationInWindow(at);
        a.findViewById(R.id.sliding_top).getLocationInWindow(handle);
        assertTrue("the nearest label is drawn whole, above the list handle", at[0] >= 0 && at[1] >= 0
                && at[0] + nearest.getWidth() <= a.layout_2.getWidth() && at[1] + nearest.getHeight() <= handle[1]
                && handle[1] < a.getWindow().getDecorView().getHeight());
    }

    @Test
    public void categoryMenuReloadsByType() throws Exception {
        start(LocationManager.GPS_PROVIDER);
        loaded();
        View leftMenu = a.findViewById(R.id.leftMenu);
        // The menu button opens the left menu. Choosing a category reloads only that data type,
        // names it on the button and closes the menu; waitFor reads the first label because the
        // list is replaced on reload.
        a.findViewById(R.id.back_menu_btn).performClick();
        assertEquals(View.VISIBLE, leftMenu.getVisibility());
        a.findViewById(R.id.main_menu_hotel).performClick();
        Host.waitFor(() -> a.arViews.get(0).zone.dataType == 1 && !a.getArDialogManager().isShowing());
        for (ArView v : a.arViews) {
            assertEquals(1, v.zone.dataType);
        }
        assertEquals("酒店", text(R.id.caidan_btn_text));
        assertEquals(View.GONE, leftMenu.getVisibility());
        a.findViewById(R.id.back_menu_btn).performClick();
        a.findViewById(R.id.main_menu_zone).performClick();
        Host.waitFor(() -> a.arViews.get(0).zone.dataType == 0 && !a.getArDialogManager().isShowing());
        for (ArView v : a.arViews) {
            assertEquals(0, v.zone.dataType);
        }
        a.findViewById(R.id.back_menu_btn).performClick();
        // A touch on the blank area beside the menu closes it, and MORE opens MoreActivity.
        a.findViewById(R.id.menu_blank_area).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        assertEquals(View.GONE, leftMenu.getVisibility());
        a.findViewById(R.id.leftMenu_MORE).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoListOpensWithRowsAndAddress() throws Exception {
        start(LocationManager.NETWORK_PROVIDER);
        loaded();
        Host.later(500);
        // kaishi shows while the list is closed. Opening the list hides it and the menu button and
        // shows the list title, and the location bar must end up showing the street address.
        assertEquals(View.VISIBLE, a.kaishi.getVisibility());
        a.doClick(a.findViewById(R.id.info_list_drag_btn));
        Host.later(500);
        a.findViewById(R.id.location_pb).performClick();
        assertEquals(View.GONE, a.kaishi.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.back_menu_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.info_list_page_title).getVisibility());
        TextView address = (TextView) a.findViewById(R.id.location_bar).findViewById(R.id.location_info);
        Host.waitFor(() -> address.getText().toString().equals("西湖区南山路1号"));
        ListView list = (ListView) a.findViewById(R.id.info_detail_list);
        int row = 0;
        ArViewModel m = (ArViewModel) list.getAdapter().getItem(row);
        // A tapped row opens a page titled with the row's name; its URL carries zone_id= for type
        // 0 and hotel- for the other type.
        list.performItemClick(null, row, row);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(m.getsName(), page.getStringExtra("title"));
        assertTrue(page.getStringExtra("URL").contains(m.getDataType() == 0 ? "zone_id=" + m.id : "hotel-" + m.id));
        a.findViewById(R.id.info_list_page_back_btn).performClick();
        Host.later(500);
        assertEquals(View.VISIBLE, a.kaishi.getVisibility());
    }

    @Test
    public void tapOnLabelRaisesItsPanel() throws Exception {
        start(LocationManager.GPS_PROVIDER);
        loaded();
        Host.later(500);
        ArView v = label("雷峰塔");
        // Tapping a label raises the single-item panel with its full name, and tapping the panel
        // opens its page. A tap on layout_2 must then move the drawer away from its raised scroll
        // position.
        v.performClick();
        Host.later(500);
        View single = a.findViewById(R.id.singleItemLayout);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals(v.zone.sName, ((TextView) single.findViewById(R.id.info_name)).getText().toString());
        single.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(v.zone.sName, page.getStringExtra("title"));
        assertTrue(page.getStringExtra("URL").contains("zone_id=" + v.zone.id));
        int raised = a.findViewById(R.id.my_sliding_drawer).getScrollY();
        a.layout_2.performClick();
        Host.later(500);
        assertNotEquals(raised, a.findViewById(R.id.my_sliding_drawer).getScrollY());
    }

    @Test
    public void pauseFreezesThePreviewAndResumeRestartsIt() throws Exception {
        start(LocationManager.GPS_PROVIDER);
        loaded();
        Host.camera(a);
        android.hardware.Camera.Size size = a.camera.getParameters().getPreviewSize();
        // The frame is width*height*3/2 bytes, the size of an NV21 preview frame; for example,
        // 640x480 gives 460800.
        shadowOf(a.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // The first kaishi click sets isStop and drops the sensor listener. The second restores
        // both, hides the frozen frame view and restarts the preview.
        a.kaishi.performClick();
        assertTrue(a.isStop);
        assertFalse(shadowOf(sm).hasListener(a));
        View frame = a.findViewById(R.id.camera_view);
        a.kaishi.performClick();
        assertFalse(a.isStop);
        assertTrue(shadowOf(sm).hasListener(a));
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(shadowOf(a.camera).isPreviewing());
    }

    @Test
    public void backClosesListThenPanelThenShowsMenuThenExits() throws Exception {
        start(LocationManager.GPS_PROVIDER);
        loaded();
        Host.later(500);
        View handle = a.findViewById(R.id.sliding_top);
        // A drag on the handle from y=440 up to y=200 opens the list.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 440, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
        Host.later(500);
        assertEquals("a drag of the handle opens the list", View.GONE, a.kaishi.getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back first closes the list. Once a label's panel is up, back closes the panel and the
        // menu button returns; the next back opens the left menu.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Host.later(500);
        assertEquals(View.VISIBLE, a.kaishi.getVisibility());
        label("雷峰塔").performClick();
        Host.later(500);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Host.later(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.back_menu_btn).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, a.findViewById(R.id.leftMenu).getVisibility());
        // Back then toasts the press-again hint without finishing. The location client is started
        // just before the final back so that the exit visibly stops it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ArApplication app = (ArApplication) a.getApplication();
        app.location.start();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        assertFalse(((com.baidu.location.LocationClient) Whitebox.field(app.location, "mLocationClient")).isStarted());
    }

    @Test
    public void noFixToastsOnceAndNoNetworkOffersRetry() throws Exception {
        // With no fix at all, exactly one failure toast appears within 25000 ms.
        start(null);
        Host.later(25000);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        Host.network(false);
        Host.fix(LocationManager.GPS_PROVIDER, Host.LAT, Host.LNG, 25);
        // Given a fix while offline, the dialog held in wd must show its load-fail layout;
        // clicking it after the network returns loads the places.
        View failed = ((android.app.Dialog) Whitebox.field(a, "wd")).findViewById(R.id.load_fail_layout);
        Host.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        Host.network(true);
        failed.performClick();
        loaded();
        AtomicInteger loads = new AtomicInteger();
        // The executor is wrapped to count tasks, and two connectivity broadcasts in a row must
        // start only one load.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.later(2000);
        assertEquals(1, loads.get());
    }

    @Test
    public void loginFailingThreeTimesToasts() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // http.proxyPort is set to port 1 for this test; the expected result is the connection
        // failure toast with the loading dialog closed. The finally block puts the old value back
        // for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            start(LocationManager.GPS_PROVIDER);
            Host.waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(a.getArDialogManager().isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
