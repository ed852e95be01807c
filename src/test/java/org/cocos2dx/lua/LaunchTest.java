/*
 * Exercises the app's start-up. It covers the MiAppApplication created from the manifest and the
 * SplashActivity consent screen with its two links. It also covers the refresh of those links from
 * an area-list XML fetched over https, and cutGameActivity waiting for the splash flag before
 * opening AppActivity. One static local server answers every https request through a URL stream
 * handler factory, and each test sets areaList and stall to choose a 404, a given XML or a reply
 * held back. Started activities are popped one at a time from Robolectric's shadow application.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.kx.androidsdk.MiAppApplication;
import com.kx.sgqyz.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The Application, the consent screen, its link refresh and the channel splash. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The only path answered with 200; any other path, or a null areaList, gets 404.
     */
    private static final String AREA_LIST = "/serverlist/arealist_com.kx.sgqyz_1.0.xml";
    private static HttpServer server;
    /** What the area-list host answers; null answers 404. */
    private static volatile String areaList;
    /** Holds the area-list reply back until counted down. */
    private static volatile CountDownLatch stall = new CountDownLatch(0);

    @BeforeClass
    public static void serveAreaListHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // A latch with count 0 passes at once, so replies wait only while a test has set a
                // fresh latch.
                stall.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = areaList == null ? new byte[0] : areaList.getBytes(StandardCharsets.UTF_8);
            boolean found = areaList != null && exchange.getRequestURI().getPath().equals(AREA_LIST);
            // A length of -1 sends no body, while 200 sends the exact byte count.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        // The area-list host can't be had here: https URLs are answered by the server above.
        try {
            // Returning null for other protocols keeps the JVM's default handlers. The https
            // handler swaps scheme, host and port but keeps the path and query through getFile.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", server.getAddress().getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier run in this JVM; it reads the port of the current server
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void applicationInitialisesSdkWithMetaDataLessLastCharacter() {
        // The manifest's Application is created before the test runs, so appInfo and miSplashEnd
        // are already set.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiAppApplication);
        assertEquals("1000000001", ReflectionHelpers.getField(MiAppApplication.appInfo, "appId"));
        assertEquals("5000000001", ReflectionHelpers.getField(MiAppApplication.appInfo, "appKey"));
        assertTrue(MiAppApplication.miSplashEnd);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensGotoActivityAndLaterLaunchesGoStraightOn() throws Exception {
        areaList = null;
        Activity splash = launchAndWaitForConsent();
        ClickableSpan[] links = links(splash);
        assertEquals(2, links.length);
        // The first link is the notice, opened with a _t query parameter appended; the second is
        // the privacy page.
        links[0].onClick(splash.findViewById(R.id.privacylink));
        assertTrue(nextStarted().getDataString().startsWith("http://www.studio.example/notice.html?_t="));
        links[1].onClick(splash.findViewById(R.id.privacylink));
        assertTrue(nextStarted().getDataString().startsWith("http://www.studio.example/sqprivacy.html"));

        // Back on the consent screen must not finish the activity.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.button1).performClick();
        // Agreeing stores isread=true in the privacy_setting preferences, which later launches
        // read to skip the consent.
        assertEquals("true", splash.getSharedPreferences("privacy_setting", 0).getString("isread", null));
        assertEquals(cutGameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Same application and preferences, so this launch has no consent view (findViewById gives
        // null) and goes straight to cutGameActivity.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(again.findViewById(R.id.privacy));
        assertEquals(cutGameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void areaListReplacesLinkUrls() throws Exception {
        // Only values inside sdkconfig count: the top-level notice is ignored, the spaces around
        // the notice URL are trimmed, and the uppercase PRIVACY tag supplies the privacy link.
        areaList = "<root><notice>http://ignored.example/</notice><sdkconfig><server>s1</server>"
                + "<notice> http://n.example/notice.html </notice><PRIVACY>http://p.example/privacy.html</PRIVACY>"
                + "</sdkconfig></root>";
        Activity splash = launchAndWaitForConsent();
        ClickableSpan[] links = links(splash);
        links[0].onClick(splash.findViewById(R.id.privacylink));
        assertTrue(nextStarted().getDataString().startsWith("http://n.example/notice.html?_t="));
        links[1].onClick(splash.findViewById(R.id.privacylink));
        assertTrue(nextStarted().getDataString().startsWith("http://p.example/privacy.html"));
    }

    @Test
    public void consentShowsWhenAreaListHostStalls() throws Exception {
        areaList = null;
        // The reply is held until after the assertion, so the consent must appear without waiting
        // for the area list; countDown in finally frees the server thread for later tests.
        stall = new CountDownLatch(1);
        try {
            launchAndWaitForConsent();
        } finally {
            stall.countDown();
        }
    }

    @Test
    public void channelSplashOpensGameOnlyOnceSplashEnded() {
        // Cleared so the activity must keep waiting: one second of idling runs about ten 100 ms
        // checks without starting anything.
        MiAppApplication.miSplashEnd = false;
        Activity splash = Robolectric.buildActivity(cutGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        MiAppApplication.miSplashEnd = true;
        // 200 ms covers at least one more 100 ms check after the flag turns true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static Activity launchAndWaitForConsent() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View consent = splash.findViewById(R.id.privacy);
        // Up to 100 rounds of 50 ms, about 5 s. Sleeping gives the area-list fetch time, and
        // idling runs whatever it posts to the main looper.
        for (int i = 0; i < 100 && consent.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, consent.getVisibility());
        return splash;
    }

    private static ClickableSpan[] links(Activity splash) {
        CharSequence text = ((TextView) splash.findViewById(R.id.privacylink)).getText();
        // The consent text is a Spanned, and its ClickableSpans are the links.
        return ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
    }

    private static Intent nextStarted() {
        // Pops the oldest started Intent, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
