/*
 * Checks the AR library's pure rules under Robolectric: bearings, distances, rounding and rotation
 * in ArUtils, the coordinate shift in MapUtil, lenient number parsing in XMLReader, how ArTool
 * places labels in screen bands and on the radar, how ArView words prices and distances, and how
 * SonArActivity averages compass readings and turns the radar. The helpers xml and model build
 * parser input and zone fixtures. Tests that need a Context create an activity without starting
 * it.
 */
package net.torverex.android.ar.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.maps.GeoPoint;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.LoginData;
import net.torverex.android.ar.library.entity.ScreenPoi;
import net.torverex.android.ar.library.entity.VsapiRetCode;
import net.torverex.android.ar.library.entity.Zone;
import net.torverex.android.ar.library.util.ArUtils;
import net.torverex.android.ar.library.util.CPoint;
import net.torverex.android.ar.library.util.Location;
import net.torverex.android.ar.library.util.MapUtil;
import net.torverex.android.ar.library.util.XMLReader;
import net.torverex.android.ar.library.widget.ArView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    /**
     * Turns test XML into the byte stream XMLReader reads, encoded as UTF-8.
     */
    static ByteArrayInputStream xml(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    /**
     * Builds a zone at one fixed point, named after its distance, so fixtures differ only in
     * distance (metres) and the two prices. Prices are in hundredths, as the ArView test shows
     * with 1250 printed as 12.5.
     */
    static ArViewModel model(int distance, int listPrice, int price) {
        ArViewModel m = new ArViewModel();
        m.sAbName = "m" + distance;
        m.latitude = 30.25;
        m.longitude = 120.15;
        m.distance = distance;
        m.iListPrice = listPrice;
        m.iPrice = price;
        return m;
    }

    @Test
    public void arUtilsAnglesDistancesRoundingAndRotation() {
        // The first coordinate difference counts as north and the second as east, so the result is
        // a clockwise compass bearing in whole degrees from 0 up to 360: (1, 1) is 45, and (1, -1)
        // is 315 rather than -45.
        assertEquals(45, ArUtils.getAngle(0, 0, 1, 1));
        assertEquals(135, ArUtils.getAngle(0, 0, -1, 1));
        assertEquals(225, ArUtils.getAngle(0, 0, -1, -1));
        assertEquals(315, ArUtils.getAngle(0, 0, 1, -1));
        double[][] northEastSouthWest = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < 4; i++) {
            assertEquals(90 * i, ArUtils.getAngle(0, 0, northEastSouthWest[i][0], northEastSouthWest[i][1]));
            // The overload with a fifth argument returns a double and must give exactly the same
            // quarter bearings, since the tolerance is 0.
            assertEquals(90.0 * i, ArUtils.getAngle(0, 0, northEastSouthWest[i][0], northEastSouthWest[i][1], 0), 0);
        }
        // The distance is in metres: these points lie about 0.018 degrees of latitude apart,
        // roughly 2 km.
        double d = ArUtils.getDistance(30.25, 120.15, 30.2316, 120.1487);
        // The result is cut to two decimals, so d * 100 has no fraction left.
        assertEquals(Math.floor(d * 100), d * 100, 1e-6);
        assertEquals(2052, d, 5);
        // Halves round away from zero on both sides: 2.5 gives 3 and -2.5 gives -3, where
        // Math.round would give -2.
        assertEquals(3, ArUtils.sswr(2.5));
        assertEquals(-3, ArUtils.sswr(-2.5));
        assertEquals(2, ArUtils.sswr(2.49));
        ScreenPoi p = ArUtils.rotatePoi(new ScreenPoi(1, 0, 0), new ScreenPoi(1, 1, 0), 90);
        assertEquals(0, p.x, 1e-9);
        assertEquals(1, p.y, 1e-9);
    }

    @Test
    public void rectifyMovesPointsInChinaOnly() {
        // A point in China moves by more than 100 m but under 1 km, while Paris is returned
        // exactly as given.
        CPoint in = MapUtil.getRectifyPoint(30.25, 120.15);
        double shift = ArUtils.getDistance(30.25, 120.15, in.getLatitude(), in.getLongitude());
        assertTrue(shift > 100 && shift < 1000);
        CPoint paris = MapUtil.getRectifyPoint(48.85, 2.35);
        assertEquals(48.85, paris.getLatitude(), 0);
        assertEquals(2.35, paris.getLongitude(), 0);
        // The GeoPoint overload takes microdegrees (30250000 is 30.25) and must shift the other
        // way. Feeding its result to the double overload lands within 5 m of the start, though
        // each single shift is over 100 m.
        CPoint back = MapUtil.getRectifyPoint(new GeoPoint(30250000, 120150000));
        CPoint again = MapUtil.getRectifyPoint(back.getLatitude(), back.getLongitude());
        assertTrue(ArUtils.getDistance(30.25, 120.15, again.getLatitude(), again.getLongitude()) < 5);
    }

    @Test
    public void xmlReaderToleratesBadNumbersAndDropsZonesAtZero() throws Exception {
        // Numbers that do not parse become 0 instead of failing the read: ret_code x and id 7a
        // both give 0. The well-formed number 12 fills the user ID, and the id element feeds the
        // device ID.
        LoginData login = XMLReader.readLoginData(xml("<vsapi><ret_code>x</ret_code><login><id>7a</id><number>12</number>"
                + "<session>s1</session><name>dev</name></login></vsapi>"));
        assertEquals(0, login.m_iRetCode);
        assertEquals(0, login.m_iDeviceID);
        assertEquals(12, login.m_iUserID);
        assertEquals("s1", login.m_sSession);
        // readZones reports the reply's code and message through this holder while returning the
        // zones.
        VsapiRetCode ret = new VsapiRetCode();
        // Coordinates are in 1/3600000 degree: 108900000 / 3600000 is 30.25. Zone 2 has latitude
        // 0, and zone 3 has an unparsable one that becomes 0; both are dropped. Zone 1's
        // unparsable price becomes 0, but the zone stays.
        List<Zone> zones = XMLReader.readZones(xml("<vsapi><ret_code>100</ret_code><ret_error>ok</ret_error>"
                + "<zone id=\"1\"><abname>a</abname><latitude>108900000</latitude><longitude>432540000</longitude><price>x</price></zone>"
                + "<zone id=\"2\"><latitude>0</latitude><longitude>432540000</longitude></zone>"
                + "<zone id=\"3\"><latitude>n/a</latitude><longitude>432540000</longitude></zone></vsapi>"), ret);
        assertEquals(100, ret.m_iRetCode);
        assertEquals("ok", ret.m_sRetMessage);
        assertEquals(1, zones.size());
        assertEquals(30.25, zones.get(0).latitude, 1e-9);
        assertEquals(0, zones.get(0).iPrice);
        // A bad code overwrites the 100 left from the last read with 0 rather than leaving the
        // holder as it was.
        XMLReader.readZones(xml("<vsapi><ret_code>bad</ret_code></vsapi>"), ret);
        assertEquals(0, ret.m_iRetCode);
    }

    @Test
    public void arToolLevelsBandsAndRadar() throws Exception {
        // ArTool and Location need a Context; the activity is only created, not started.
        ArActivity a = Robolectric.buildActivity(ArActivity.class).create().get();
        ArTool tool = new ArTool(a);
        Location here = new Location(a);
        // Screen height follows distance linearly between the nearest and farthest zone: 10 m sits
        // at y 200, 60 m at y 100, and 35 m, halfway, at 150. The first label carries the level
        // passed in, 2.
        List<ArView> band = tool.mapPoi2screenPoi(new ArrayList<ArViewModel>(Arrays.asList(model(10, 0, 0), model(35, 0, 0), model(60, 0, 0))),
                100, 2, here);
        assertEquals(200, band.get(0).y);
        assertEquals(150, band.get(1).y);
        assertEquals(100, band.get(2).y);
        assertEquals(2, band.get(0).level);
        assertTrue(tool.mapPoi2screenPoi(new ArrayList<ArViewModel>(), 100, 1, here).isEmpty());
        // With one zone the nearest and farthest distances coincide, and the label takes the near
        // end, y 200.
        List<ArView> one = tool.mapPoi2screenPoi(new ArrayList<ArViewModel>(Arrays.asList(model(40, 0, 0))), 100, 2, here);
        assertEquals("one zone lies at the band's nearest place", 200, one.get(0).y);

        ArView near = band.get(0), far = band.get(2);
        // The zones and angles are rewritten after layout to drive the radar overload, which reads
        // each label's zone distance and angle.
        near.zone.distance = 50;
        near.angle = 0;
        far.zone.distance = 200;
        far.angle = 90;
        // Angle 0 points up the screen from the centre (50, 50) and 90 points to the right. The
        // zone at 50 m lands 13 px above the centre, and the one at 200 m, beyond 100, lands 50 px
        // to its right.
        List<ScreenPoi> radar = tool.mapPoi2screenPoi(Arrays.asList(near, far), 100, 50, new ScreenPoi(1, 50, 50));
        assertEquals(50, radar.get(0).x, 1e-9);
        assertEquals(37, radar.get(0).y, 1e-9);
        assertEquals(100, radar.get(1).x, 1e-9);
        assertEquals(50, radar.get(1).y, 1e-9);
    }

    @Test
    public void arViewTextForPricesAndDistances() throws Exception {
        ArActivity a = Robolectric.buildActivity(ArActivity.class).create().get();
        // A price of 1250 hundredths prints as 12.5. The list price 2000 gives a saving of 2000 -
        // 1250 = 750, printed as 7.5, and 1234 m prints in km with two decimals.
        ArView v = new ArView(a, model(1234, 2000, 1250), 1);
        assertEquals("￥12.5", v.price.getText().toString());
        assertEquals("省7.5", v.listprice.getText().toString());
        assertEquals("(1.23km)", v.distance.getText().toString());
        // Price 0 with a list price shows the list price (2000 as 20) and the 未上架 label. Exactly
        // 1000 m still prints in metres.
        v = new ArView(a, model(1000, 2000, 0), 2);
        assertEquals("￥20", v.price.getText().toString());
        assertEquals("未上架", v.listprice.getText().toString());
        assertEquals("(1000m)", v.distance.getText().toString());
        // With both prices 0 the price reads 免费 and the saving line is empty; a distance of 0
        // shows as N/A.
        v = new ArView(a, model(0, 0, 0), 1);
        assertEquals("免费", v.price.getText().toString());
        assertEquals("", v.listprice.getText().toString());
        assertEquals("(N/A)", v.distance.getText().toString());
        // A level-3 label builds no price view at all.
        assertNull(new ArView(a, model(5, 100, 100), 3).price);
    }

    @Test
    public void baseArActivitySamplesAndRadarTurn() throws Exception {
        // getSample keeps the last ten readings. The first nine readings (10, 12, ..., 26) return
        // Double.MIN_VALUE as a not-ready marker.
        SonArActivity a = Robolectric.buildActivity(SonArActivity.class).create().get();
        for (int i = 0; i < 9; i++) {
            assertEquals(Double.MIN_VALUE, a.getSample(10 + i * 2), 0);
        }
        // The tenth reading, 28, fills the window: (10 + 12 + ... + 28) / 10 = 190 / 10 = 19.
        assertEquals(19.0, a.getSample(28), 1e-9);
        // Reading 0 pushes out the oldest reading, 10: (190 - 10 + 0) / 10 = 18.
        assertEquals("once filled, every reading gives the average", 18.0, a.getSample(0), 1e-9);
        // A heading of 90 leaves the compass at 270, the same direction as -90. A heading of 200
        // leaves it at -200, unnormalised, and the radar's private round field, read by
        // reflection, holds the same -200.
        a.resetRadar(90);
        assertEquals(270, a.compassView.getRotation(), 0);
        a.resetRadar(200);
        assertEquals(-200, a.compassView.getRotation(), 0);
        assertEquals(-200, (Float) net.torverex.android.ar.Whitebox.field(a.radar, "round"), 0);
    }
}
