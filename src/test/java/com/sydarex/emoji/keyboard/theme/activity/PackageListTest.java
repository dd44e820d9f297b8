package com.sydarex.emoji.keyboard.theme.activity;

import static com.sydarex.emoji.keyboard.theme.activity.MainActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The package list, served on 127.0.0.1 and reached through the stubs.http.base setting. */
@RunWith(RobolectricTestRunner.class)
public class PackageListTest {
    /**
     * Bound to port 0, so the system picks a free port; the real port is read back when the base
     * url is set.
     */
    private HttpServer server;
    /**
     * Volatile because the test thread writes it while the server's handler thread reads it.
     */
    private volatile String body = "";
    /**
     * Counts finished answers only, so a request still waiting on the latch does not count yet.
     */
    private final AtomicInteger served = new AtomicInteger();
    /** The server answers once this is open. */
    private volatile CountDownLatch answer = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        // With frames paused, frames run only when launchAndAnswer moves the looper clock with
        // idleFor.
        ShadowChoreographer.setPaused(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/theme_apply/package_list.php", exchange -> {
            try {
                // The latch starts at count 0, so requests outside launchAndAnswer are answered at
                // once; a latch that is never opened delays the answer by at most 5 seconds.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 means no body; 0 would mean a chunked body of unknown
            // length, so an empty body gets -1.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            // Counted after the stream is closed, so served > 0 means the client could read the
            // whole answer.
            served.incrementAndGet();
        });
        server.start();
        // The downloader stub swaps the url's scheme, host and port for this base and keeps the
        // path, so the request reaches the context above.
        System.setProperty("stubs.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so later tests in the same JVM do not send requests to a stopped server.
        System.clearProperty("stubs.http.base");
        server.stop(0);
    }

    /**
     * Launches MainActivity and waits until the served answer has reached the main thread: until
     * the package list is saved, or for a second after it was served when nothing is to be saved.
     */
    private MainActivity launchAndAnswer(String json, boolean saves) throws InterruptedException {
        body = json;
        // A fresh latch of count 1 keeps the handler waiting until the activity below is paused.
        answer = new CountDownLatch(1);
        // The splash screen opens on top at once, so MainActivity is paused before the answer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().pause().get();
        answer.countDown();
        long servedAt = 0;
        // At most 500 rounds of 20 ms of real time plus 20 ms of looper time each. When saves is
        // true, the loop ends as soon as pref_theme_type is written.
        for (int i = 0; i < 500 && !(saves && prefs().contains("pref_theme_type")); i++) {
            Thread.sleep(20);
            // Moving the clock lets frames run: a pending layout holds plain messages back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Notes when the answer was first seen. When saves is false, the loop stops 1000 ms
            // after that, because there is no saved value to wait for.
            if (servedAt == 0 && served.get() > 0) {
                servedAt = System.currentTimeMillis();
            } else if (!saves && servedAt > 0 && System.currentTimeMillis() - servedAt > 1000) {
                break;
            }
        }
        // Exactly one request per launch: none means the app never asked, and two mean it asked
        // again.
        assertEquals("the package list was not requested", 1, served.get());
        return activity;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void knownTypeReplacesThemeInfoAndIsSaved() throws Exception {
        MainActivity activity = launchAndAnswer("{\"type\":\"MK\",\"keyboard\":\"kb.served\",\"message\":\"msg.served\"}", true);
        assertEquals("MK", activity.themeInfo.type);
        assertEquals("kb.served", activity.themeInfo.keyboard);
        assertEquals("msg.served", activity.themeInfo.message);
        assertEquals("MK", prefs().getString("pref_theme_type", null));
        assertEquals("kb.served", prefs().getString("pref_keyboard_pkg_name", null));
        assertEquals("msg.served", prefs().getString("pref_message_pkg_name", null));
    }

    @Test
    public void unknownTypeKeepsServedPackagesWithTheBuildsType() throws Exception {
        MainActivity activity = launchAndAnswer("{\"type\":\"XY\",\"keyboard\":\"kb.served\",\"message\":\"msg.served\"}", true);
        // The served type XY is not used: type KM is kept, as in the unchanged case. The served
        // keyboard and message packages are still applied and saved.
        assertEquals("KM", activity.themeInfo.type);
        assertEquals("kb.served", activity.themeInfo.keyboard);
        assertEquals("KM", prefs().getString("pref_theme_type", null));
        assertEquals("msg.served", prefs().getString("pref_message_pkg_name", null));
    }

    @Test
    public void emptyBodyAndMalformedJsonChangeNothing() throws Exception {
        for (String json : new String[]{"", "{\"type\":\"MK\", not json"}) {
            // Reset so the check for exactly one request holds on the second round too.
            served.set(0);
            MainActivity activity = launchAndAnswer(json, false);
            assertEquals("KM", activity.themeInfo.type);
            assertEquals(MainActivityTest.KEYBOARD, activity.themeInfo.keyboard);
            // Nothing at all may be written, not even a partial entry from the malformed JSON.
            assertTrue(prefs().getAll().isEmpty());
        }
    }

    @Test
    public void adFreeInstallIsSavedAsKeyboardType() throws Exception {
        // 10002 is the audience that makes AppUtils.isAdFree true, as InstallReferrerReceiverTest
        // checks.
        prefs().edit().putInt("com.install.referrer.audiences.type", 10002).commit();
        launchAndAnswer("{\"type\":\"MK\",\"keyboard\":\"kb.served\",\"message\":\"msg.served\"}", true);
        // The served type MK is saved as K for this install.
        assertEquals("K", prefs().getString("pref_theme_type", null));
    }

    @Test
    public void offlineMakesNoRequest() throws Exception {
        MainActivityTest.offline();
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        // No latch is armed here, so a request would be answered at once; 300 ms plus an idle
        // gives it time to show up in served.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, served.get());
        assertFalse(prefs().contains("pref_theme_type"));
    }
}
