/*
 * Exercises ZoneManager against the server that the http.proxyPort system property points at:
 * login, the nearby-zone download and its on-disk cache, the rectangle query, and cache expiry.
 * setUp prepares the device through Host, initialises ZoneManager and logs in, so every test
 * starts with a session. offline() aims the proxy port at 1 so requests get no reply, and tearDown
 * puts the saved port back. openInCache checks through /proc/self/fd that no file in the cache
 * folder is left open.
 */
package net.torverex.android.ar.library;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.torverex.android.ar.Host;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.Zone;
import net.torverex.android.ar.library.logic.ZoneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneManagerTest {
    /**
     * Milliseconds in a day, the cache lifetime that the expiry checks straddle by one minute.
     */
    static final long DAY = 24 * 3600000L;
    Context context;
    String port;

    @Before
    public void setUp() throws Exception {
        Host.device();
        // Saved before any test changes it, so tearDown can restore it, also mid-test.
        port = System.getProperty("http.proxyPort");
        context = RuntimeEnvironment.getApplication();
        // initEnv must run before login. login returns 0 on success and leaves a non-empty session
        // in m_sSession.
        ZoneManager.initEnv(context);
        assertEquals(0, ZoneManager.login());
        assertFalse(ZoneManager.m_sSession.isEmpty());
    }

    @After
    public void tearDown() {
        System.setProperty("http.proxyPort", port);
    }

    static List<File> cacheFiles() throws Exception {
        // Lists every .xml file anywhere under the zone subfolder of the cache folder.
        return Files.walk(new File(ZoneManager.getCacheFolder(), "zone").toPath()).map(p -> p.toFile())
                .filter(f -> f.getName().endsWith(".xml")).collect(Collectors.toList());
    }

    static void offline() {
        System.setProperty("http.proxyPort", "1");
    }

    /** How many of this process's open files lie in the cache folder. */
    static int openInCache() throws Exception {
        // Canonical, so the folder compares equal to the resolved paths the descriptor links point
        // at.
        String folder = new File(ZoneManager.getCacheFolder()).getCanonicalPath();
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each entry is a link to an open file. An entry can close between listing and
            // reading, so failures are skipped.
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().startsWith(folder) ? 1 : 0;
            } catch (Exception closedMeanwhile) {
            }
        }
        return open;
    }

    @Test
    public void zoneListIsCachedForADayAndKeptOnABadReply() throws Exception {
        // The first call downloads 18 zones and writes one cache file under the cache folder.
        List<? extends ArViewModel> zones = ZoneManager.getNearbyZones(context, Host.LAT, Host.LNG, 25);
        assertEquals(18, zones.size());
        File cache = cacheFiles().get(0);
        assertTrue(cache.getAbsolutePath().startsWith(ZoneManager.getCacheFolder()));
        // With no reply from the network, the same 18 zones come from the cache.
        offline();
        assertEquals(18, ZoneManager.getNearbyZones(context, Host.LAT, Host.LNG, 25).size());
        assertEquals("login, download and cache are each read and closed", 0, openInCache());
        // Back-dating the file by a day and a minute makes it stale. Offline, with neither cache
        // nor network, the call returns null.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - DAY - 60000));
        assertNull(ZoneManager.getNearbyZones(context, Host.LAT, Host.LNG, 25));
        // Back online, a session the server never issued makes it answer with no zones.
        tearDown();
        String cached = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
        ZoneManager.m_sSession = "not-issued";
        // That reply gives an empty list but leaves the stale cache file byte for byte as it was.
        // The file stays invalid, and no second file is written.
        assertTrue(ZoneManager.getNearbyZones(context, Host.LAT, Host.LNG, 25).isEmpty());
        assertEquals(cached, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        assertFalse(ZoneManager.isValidCache(cache));
        assertEquals(1, cacheFiles().size());
    }

    @Test
    public void nearCentresShareACacheFile() throws Exception {
        // Longitude is in 1/3600000 degree, with the low 10 bits cleared: the start of a 1024-unit
        // block. Offsets 10 and 1000 fall in one block and share a cache file, so the second call
        // succeeds offline. Offset 1100 is past 1024, in the next block, which has no cache, so it
        // gets null.
        long block = (long) (Host.LNG * 3600000) & ~0x3ffL;
        ZoneManager.getNearbyZones(context, Host.LAT, (block + 10) / 3600000.0, 25);
        offline();
        assertEquals(18, ZoneManager.getNearbyZones(context, Host.LAT, (block + 1000) / 3600000.0, 25).size());
        assertNull(ZoneManager.getNearbyZones(context, Host.LAT, (block + 1100) / 3600000.0, 25));
    }

    @Test
    public void rectangleSendsTwoCorners() throws Exception {
        // The two corners are (120.148, 30.230) and (120.150, 30.233) in 1/3600000 degree,
        // longitude first; only one zone, 雷峰塔, lies inside.
        List<Zone> zones = ZoneManager.getZones(new int[] {1, 2}, 0, null, (long) (120.148 * 3600000), (long) (30.230 * 3600000),
                (long) (120.150 * 3600000), (long) (30.233 * 3600000), 0, 0, 25, 1);
        assertEquals(1, zones.size());
        assertEquals("雷峰塔", zones.get(0).sAbName);
    }

    @Test
    public void cacheValidity() throws Exception {
        File f = File.createTempFile("zones", ".xml");
        // A just-made file is valid; the String overload takes the path.
        assertTrue(ZoneManager.isValidCache(f.getAbsolutePath()));
        // One minute short of a day is still valid and one minute past is not. A missing file is
        // never valid.
        f.setLastModified(System.currentTimeMillis() - DAY + 60000);
        assertTrue(ZoneManager.isValidCache(f));
        f.setLastModified(System.currentTimeMillis() - DAY - 60000);
        assertFalse(ZoneManager.isValidCache(f));
        f.delete();
        assertFalse(ZoneManager.isValidCache(f));
    }

    @Test
    public void unreadableLoginReplyIsAFailure() throws Exception {
        // Port 0 binds any free local port. The server answers 200 with XML cut off inside the
        // session element.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", ex -> {
            byte[] body = "<vsapi><ret_code>100</ret_code><login><session>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        cut.start();
        try {
            // Pointing the proxy port at this server sends login's request there. login must
            // report a non-zero failure and leave no cache file open.
            System.setProperty("http.proxyPort", String.valueOf(cut.getAddress().getPort()));
            assertNotEquals(0, ZoneManager.login());
            assertEquals(0, openInCache());
        } finally {
            cut.stop(0);
        }
    }
}
