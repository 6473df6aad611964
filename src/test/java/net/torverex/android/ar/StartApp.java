/*
 * Walks through the app once in launch order: splash, guide, the AR screen, its menu and its list,
 * saving a screenshot after each step has settled through Host.later or Host.waitFor. The AR
 * screen is built from the exact intent the guide started, so it sees the same extras a real
 * launch would pass.
 */
package net.torverex.android.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.widget.ArView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, under Robolectric: the launcher screen, the guide, then the AR
 * screen on a device with a GPS fix (-Dlat, -Dlng; by default in the stand-in data's town), a
 * camera, sensors and the stand-in server. Writes a screenshot of each screen to target/screens/
 * and prints the labels and the list. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Renders the activity with Host.draw and writes a PNG; PNG is lossless, so the 100 quality is
     * ignored. mkdirs makes the first run work, and each run overwrites the same names.
     */
    static void screenshot(Activity a, String name) throws Exception {
        Bitmap b = Host.draw(a);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Host.device();
        // The lat and lng system properties override Host.LAT and Host.LNG; a value that is not a
        // number throws NumberFormatException.
        Host.fix(LocationManager.GPS_PROVIDER, Double.parseDouble(System.getProperty("lat", String.valueOf(Host.LAT))),
                Double.parseDouble(System.getProperty("lng", String.valueOf(Host.LNG))), 20);

        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Host.screen = start;
        Host.later(100);
        screenshot(start, "1-splash");
        Host.later(2000);
        screenshot(start, "2-guide");
        // The guide's start button leaves the guide at once, without swiping through its pages.
        start.findViewById(R.id.button_mashangtiyan).performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        SingleArActivity ar = Robolectric.buildActivity(SingleArActivity.class, next).setup().get();
        Host.screen = ar;
        // Unlike loaded() in the AR tests, an empty label list is accepted here, so the run still
        // finishes where there are no places.
        Host.waitFor(() -> ar.arViews != null && !ar.getArDialogManager().isShowing());
        Host.camera(ar);
        Host.heading(60);
        Host.later(1000);
        screenshot(ar, "3-ar");
        System.out.println(((TextView) ar.findViewById(R.id.location_info)).getText());
        System.out.println("Labels (name, distance, price; + on screen):");
        for (ArView v : ar.arViews) {
            // A label without a distance view prints its name only.
            System.out.println((v.getVisibility() == View.VISIBLE ? " + " : "   ") + v.zone.sAbName + "  "
                    + (v.distance == null ? "" : v.distance.getText() + "  " + v.price.getText()));
        }
        System.out.println("List:");
        ListView list = (ListView) ar.findViewById(R.id.info_detail_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ArViewModel m = (ArViewModel) list.getAdapter().getItem(i);
            System.out.println("   " + m.getsName() + "  " + m.getsAddress() + "  " + m.getDistance() + "m  "
                    + (m.getiPrice() > 0 ? "￥" + m.getiPrice() / 100 : ""));
        }
        ar.findViewById(R.id.back_menu_btn).performClick();
        Host.later(100);
        screenshot(ar, "4-menu");
        ar.findViewById(R.id.menu_blank_area).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The menu is closed by the blank-area touch first, so the last screenshot shows the state
        // doClick(null) leaves.
        ar.doClick(null);
        Host.later(1000);
        screenshot(ar, "5-list");
    }
}
