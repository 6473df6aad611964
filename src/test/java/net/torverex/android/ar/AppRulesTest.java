/*
 * Robolectric tests that pin the app's rules from input to output. They cover the XML readers and
 * zone request parameters, the hotel JSON reader, DataManager's merging and reuse, ArTool's label
 * layout and view-angle check, label and list text, overlay inflation, screen height and the
 * offline downloader. setUp calls Host.device first, so every test has a connected Wi-Fi, both
 * sensors and HTTP routed to the server that Host starts. The xml and model helpers build inputs
 * whose values can be traced straight into the assertions.
 */
package net.torverex.android.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.torverex.android.ar.aractivity.InfoListOverlay;
import net.torverex.android.ar.data.DataManager;
import net.torverex.android.ar.data.HotelInfoLoader;
import net.torverex.android.ar.entity.HotelInfo;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.widget.ArView;
import net.torverex.android.ar.util.ArTool;
import net.torverex.android.ar.util.Util;
import net.torverex.android.ar.vsapi.LoginResponse;
import net.torverex.android.ar.vsapi.ZonesRequest;
import net.torverex.android.ar.vsapi.ZonesResponse;
import net.torverex.android.ar.widget.InfoListViewAdapter;
import net.torverex.android.ar.widget.SonArView;
import net.torverex.android.util.OfflineDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        Host.device();
        context = RuntimeEnvironment.getApplication();
    }

    static ByteArrayInputStream xml(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    /**
     * Gives both name fields "n" plus the distance so rows can be told apart in text assertions,
     * and places every model at Host's coordinates.
     */
    static ArViewModel model(int type, int distance, int price, int stars) {
        ArViewModel m = new ArViewModel();
        m.setsName("n" + distance);
        m.setsAbName("n" + distance);
        m.setLatitude(30.25);
        m.setLongitude(120.15);
        m.setDataType(type);
        m.setDistance(distance);
        m.setiListPrice(price);
        m.setiPrice(price);
        m.setStartRting(stars);
        return m;
    }

    @Test
    public void vsapiReadersAndZoneRequest() throws Exception {
        // The non-numeric ret_code reads as 0, and the user ID is 0 when the reply gives none that
        // parses.
        LoginResponse login = LoginResponse.readDataFromStream(xml("<vsapi><ret_code>n</ret_code><id>4</id><number>x</number>"
                + "<session>abc</session></vsapi>"));
        assertEquals(0, login.getRetCode());
        assertEquals(4, login.getDeviceID());
        assertEquals(0, login.getUserID());
        assertEquals("abc", login.getSession());
        // Zone ids are trimmed, so " 9 " reads as 9. Coordinates are scaled: 432540000 becomes
        // 120.15, which is degrees times 3,600,000.
        ZonesResponse zones = ZonesResponse.readDataFromStream(xml("<vsapi><ret_code>?</ret_code><zones><zone id=\" 9 \">"
                + "<name>N</name><latitude>108900000</latitude><longitude>432540000</longitude><price>350</price>"
                + "<rank>40</rank><rankusers>8</rankusers></zone></zones></vsapi>"));
        assertEquals(0, zones.retCode);
        assertEquals(9, zones.zones.get(0).id);
        assertEquals(120.15, zones.zones.get(0).longitude, 1e-9);
        assertEquals(8, zones.zones.get(0).getRankUsers());
        // Unlike ret_code, a non-numeric zone price gets no default: the reader throws
        // NumberFormatException.
        try {
            ZonesResponse.readDataFromStream(xml("<vsapi><zone id=\"1\"><price>free</price></zone></vsapi>"));
            fail();
        } catch (NumberFormatException expected) {
        }

        ZonesRequest req = new ZonesRequest();
        // setPoint1 takes longitude first. With one point and a radius, the area is longitude,
        // latitude and radius in the same scale, with 120.25 giving 432900000.
        req.setPoint1(120.25, 30.25);
        req.setRadius(5000);
        Map<String, String> map = req.toMap();
        assertEquals("432900000,108900000,5000", map.get("area"));
        assertEquals("", map.get("column"));
        // A second point turns the area into two corners and drops the radius. Column ids are
        // joined with commas, and length 25 and sort 1 are the defaults.
        req.setPoint2(120.5, 30.5);
        req.setColumnIDs(new int[] {3, 7});
        map = req.toMap();
        assertEquals("432900000,108900000,433800000,109800000", map.get("area"));
        assertEquals("3,7", map.get("column"));
        assertEquals("25", map.get("length"));
        assertEquals("1", map.get("sort"));
        req.setSort(ZonesRequest.vsapi_sort_price_ascend);
        assertEquals("3", req.toMap().get("sort"));
    }

    @Test
    public void hotelReplyReadsMissingPriceAndLongitudeFirst() throws Exception {
        // The reply has no price and no comment score, which gives -1 and 0. The location array is
        // read longitude first, and it, not google_lat and google_lng, fills locationLng and
        // locationLat.
        HotelInfoLoader.HotelInfoLoaderResponse r = HotelInfoLoader.HotelInfoLoaderResponse.readDataFromString(
                "{\"status\":0,\"total\":1,\"size\":1,\"contents\":[{\"Picture\":\"p\",\"Xingji\":3,\"address\":\"a\","
                + "\"city\":\"c\",\"district\":\"d\",\"google_lat\":30.2,\"google_lng\":120.1,\"location\":[120.11,30.21],"
                + "\"province\":\"p\",\"title\":\"t\",\"zhuna_id\":5,\"distance\":88}]}");
        HotelInfo h = r.list.get(0);
        assertEquals(-1, h.minPrice);
        assertEquals(0, h.commentScores);
        assertEquals(120.11, h.locationLng, 0);
        assertEquals(30.21, h.locationLat, 0);
        assertEquals(1, r.total);
    }

    @Test
    public void dataManagerFiltersCapsMergesAndReuses() throws Exception {
        double lat = Host.LAT + 0.01;
        List<ArViewModel> all = new DataManager().getData(context, lat, Host.LNG, 60000, 25, 2);
        int zones = 0, hotels = 0;
        for (int i = 0; i < all.size(); i++) {
            ArViewModel m = all.get(i);
            // Every returned item is either a hotel or a zone priced above 0, and the list rises
            // in distance.
            assertTrue(m.dataType == 1 || m.iPrice > 0);
            zones += m.dataType == 0 ? 1 : 0;
            hotels += m.dataType;
            assertTrue(i == 0 || all.get(i - 1).distance <= m.distance);
        }
        // 13 zones and 12 hotels make exactly the 25 asked for, so the cap counts both kinds.
        assertEquals(13, zones);
        assertEquals(12, hotels);
        // Pointing the proxy port at 1 cuts off the server. A query 0.0001 degrees away still
        // returns 14 items, so it is answered by reuse, while one 0.002 degrees away needs the
        // server and gets null.
        System.setProperty("http.proxyPort", "1");
        try {
            List<ArViewModel> near = new DataManager().getData(context, lat + 0.0001, Host.LNG, 60000, 25, 1);
            assertEquals(14, near.size());
            assertNull(new DataManager().getData(context, lat + 0.002, Host.LNG, 60000, 25, 1));
        } finally {
            // Restores the proxy port to the server's, so later tests can reach it again.
            System.setProperty("http.proxyPort", String.valueOf(Host.server.port()));
        }
        // Position 0,0 yields null, and so does a call made while the network is disconnected.
        assertNull(new DataManager().getData(context, 0, 0, 60000, 25, 2));
        Host.network(false);
        assertNull(new DataManager().getData(context, lat, Host.LNG, 60000, 25, 2));
    }

    @Test
    public void arToolPlacesTwoBandsAndChecksTheViewAngle() throws Exception {
        // A GPS fix at Host's position with 25 m accuracy starts the screen's data load. screen is
        // set so that waitFor draws it while the labels arrive.
        Host.fix(LocationManager.GPS_PROVIDER, Host.LAT, Host.LNG, 25);
        SingleArActivity a = Robolectric.buildActivity(SingleArActivity.class).setup().get();
        Host.screen = a;
        Host.waitFor(() -> a.arViews != null && !a.arViews.isEmpty());
        // Level-1 labels come first and spread from mid2 down to h - 48, the first at the bottom;
        // the rest spread from 0 to mid1 - 52. For h = 1000, mid1 is 600 and mid2 is 640, and five
        // level-1 labels sit at 952, 874, 796, 718 and 640. Each band needs at least two labels.
        int h = a.layout_2.getHeight(), mid1 = h * 6 / 10, mid2 = mid1 + (h - mid1) / 10;
        int big = 0;
        for (ArView v : a.arViews) {
            big += v.level == 1 ? 1 : 0;
        }
        int small = a.arViews.size() - big;
        for (int i = 0; i < a.arViews.size(); i++) {
            ArView v = a.arViews.get(i);
            if (i < big) {
                assertEquals(mid2 + (h - mid2 - 48) / (big - 1) * (big - 1 - i), v.y);
            } else {
                assertEquals((mid1 - 52) / (small - 1) * (small - 1 - (i - big)), v.y);
            }
        }
        ArTool tool = (ArTool) a.arTool;
        ArView v = a.arViews.get(0);
        // With ANGLE 60 and width 600, the results fit x = 300 + angle / 30 × 300. So 29.5 gives
        // 595, 330.5 (that is, -29.5) gives 5, and 30, half of ANGLE, falls outside. The double
        // and int overloads must agree.
        Config.ANGLE = 60;
        v.angle = 29.5;
        assertTrue(tool.isBetween(v, 0.0, 600));
        assertEquals(595, v.x);
        assertTrue(tool.isBetween(v, 0, 600));
        v.angle = 30;
        assertFalse(tool.isBetween(v, 0.0, 600));
        assertFalse(tool.isBetween(v, 0, 600));
        v.angle = 330.5;
        assertTrue(tool.isBetween(v, 0.0, 600));
        assertEquals(5, v.x);
        v.x = 200;
        AbsoluteLayout.LayoutParams lp = tool.getLayoutParams(v);
        assertEquals(v.y, lp.y);
        assertEquals("a hidden, unmeasured level-1 label is shifted by 97dp", 200 - 97, lp.x);
    }

    @Test
    public void labelAndListTextByTypeStarsAndDistance() throws Exception {
        SingleArActivity a = Robolectric.buildActivity(SingleArActivity.class).create().get();
        // A hotel 1234 m away shows 1.23km on the hotel price background, and 7 stars light all
        // five.
        SonArView hotel = new SonArView(a, model(1, 1234, 38000, 7), 1);
        assertEquals("1.23km", hotel.distance.getText().toString());
        assertEquals(R.drawable.zhusu_bg1, shadowOf(hotel.price.getBackground()).getCreatedFromResId());
        int lit = 0;
        for (int id : new int[] {R.id.info_grade1_arview, R.id.info_grade2_arview, R.id.info_grade3_arview,
                R.id.info_grade4_arview, R.id.info_grade5_arview}) {
            lit += shadowOf(hotel.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.xingxing1 ? 1 : 0;
        }
        assertEquals(5, lit);
        // A zone 800 m away shows 800m on the zone background, and 2 stars light the second star
        // but not the third.
        SonArView zone = new SonArView(a, model(0, 800, 3500, 2), 2);
        assertEquals("800m", zone.distance.getText().toString());
        assertEquals(R.drawable.fengjing_bg1, shadowOf(zone.price.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.xingxing1, shadowOf(zone.findViewById(R.id.info_grade2_arview).getBackground()).getCreatedFromResId());
        assertNotEquals(R.drawable.xingxing1, shadowOf(zone.findViewById(R.id.info_grade3_arview).getBackground()).getCreatedFromResId());

        InfoListViewAdapter adapter = new InfoListViewAdapter(LayoutInflater.from(a),
                new ArrayList<ArViewModel>(Arrays.asList(model(0, 1234, 1250, 9), model(1, 50, 0, 0))));
        // In the list, price 1250 shows as ¥12 and 1234 m as 1.2KM, and 9 stars light the fifth.
        View row = adapter.getView(0, null, null);
        assertEquals("¥12", ((TextView) row.findViewById(R.id.info_cur_price)).getText().toString());
        assertEquals("1.2KM", ((TextView) row.findViewById(R.id.info_distance)).getText().toString());
        assertEquals(R.drawable.xingxing1, shadowOf(((ImageView) row.findViewById(R.id.info_grade5)).getDrawable()).getCreatedFromResId());
        // Passing the first row back as convertView checks that reuse resets it: price 0 shows
        // nothing, 50 m shows 0.1KM, and 0 stars leave the first star unlit.
        row = adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.info_cur_price)).getText().toString());
        assertEquals("0.1KM", ((TextView) row.findViewById(R.id.info_distance)).getText().toString());
        assertEquals(R.drawable.xingxing2, shadowOf(((ImageView) row.findViewById(R.id.info_grade1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void infoListOverlayInflatesWithItsChildren() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        // Swaps any tag ending in .InfoListView for InfoListOverlay, so the real activity_ar
        // layout inflates with the overlay's children. Returning null keeps default inflation for
        // every other tag.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                return name.endsWith(".InfoListView") ? new InfoListOverlay(c, attrs) : null;
            }

            public View onCreateView(String name, Context c, AttributeSet attrs) {
                return null;
            }
        });
        InfoListOverlay overlay = (InfoListOverlay) inflater.inflate(R.layout.activity_ar, null).findViewById(R.id.info_list_page);
        ArViewModel m = model(0, 800, 3500, 2);
        m.setId(7);
        // onPop(7) must pick the item whose id is 7, here the second, and show it in the
        // single-item layout.
        overlay.setData(Arrays.asList(model(1, 50, 100, 3), m));
        overlay.onPop(7);
        View single = overlay.findViewById(R.id.singleItemLayout);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals("n800", ((TextView) single.findViewById(R.id.info_name)).getText().toString());
    }

    @Test
    public void screenHeightBeforeTheContentIsLaidOut() throws Exception {
        // After create() alone nothing is laid out, and the two height helpers must then agree.
        SingleArActivity a = Robolectric.buildActivity(SingleArActivity.class).create().get();
        assertEquals(Util.getViewHeightInPix(a), Util.getViewHeightInPixNoStatusH(a));
    }

    @Test
    public void offlineDownloaderFetchesAMissingOrBrokenPackageToItsPath() throws Exception {
        // With no file at the destination, the first call enqueues one download to
        // Downloads/pengyou.apk.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pengyou.apk");
        OfflineDownloader downloader = new OfflineDownloader("http://apps.example/pengyou.apk", "pengyou.apk", "朋友");
        downloader.startDownloadFile(context);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.fromFile(target), shadowOf(shadowOf(dm).getRequest(0)).getDestination());
        // A file that is not a valid package makes the next call delete it and enqueue the
        // download again.
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write("not a package".getBytes("UTF-8"));
        }
        downloader.startDownloadFile(context);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(Uri.fromFile(target), shadowOf(shadowOf(dm).getRequest(1)).getDestination());
        assertFalse(target.exists());
    }
}
