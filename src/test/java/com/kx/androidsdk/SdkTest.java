/*
 * Drives the concrete Sdk the way the game does, by name through BaseSdk.callFunction, and
 * collects every notification into a queue through a listener lambda. Sdk.getInstance keeps its
 * state across tests in the same JVM, so each test first resets the _isInited and _sdk_UID fields.
 * A local HTTP server receives the login-verify request and checks its MD5 sign, and
 * MiCommplatform.setNextPayCode picks the outcome of the next payment.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The game's SDK calls by name and the notifications that answer them. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Notifications may arrive on other threads, so a blocking queue is used and polled with a
     * timeout.
     */
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();

    @Before
    public void createSdkAsTheGameActivityDoes() {
        // Without this reset, the init and login state from an earlier test would carry into this
        // one.
        ReflectionHelpers.setField(Sdk.getInstance(), "_isInited", false);
        ReflectionHelpers.setField(Sdk.getInstance(), "_sdk_UID", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same call AppActivity makes, but on a plain Robolectric activity.
        Sdk.getInstance().createInstance(activity, (name, bundle) -> received.add(new Object[] {name, bundle}));
    }

    @Test
    public void callsBeforeInitSdkAndUnsupportedNamesDoNothing() {
        // Before initSDK these calls send no notification, while getPlatform works without init.
        BaseSdk.callFunction("login", "");
        BaseSdk.callFunction("charge", "orderID=1&productPrice=6");
        assertEquals("", BaseSdk.callFunction("logout", ""));
        assertTrue(received.isEmpty());
        assertEquals("xiaomi", BaseSdk.callFunction("getPlatform", ""));
    }

    @Test
    public void initSdkThenLoginVerifiesWithServerAndReportsUser() throws Exception {
        BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            Map<String, String> params = new TreeMap<>();
            // The raw query keeps values exactly as sent. Because the map is a TreeMap, removing
            // sign leaves the other pairs in ascending key order, the same text getMD5_ASC hashes.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            requests.add(params);
            String sign = params.remove("sign");
            // The reply is "ok:1:user42:tok42" only when the sign matches; the LoginNotification
            // is then expected to carry userId user42 and token tok42.
            String reply = sign.equals(md5(HttpUtil.formatParameters(params))) ? "ok:1:user42:tok42" : "fail";
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
            // feiliu_loginVerify points the SDK at this server, and Fvalue and gameId are expected
            // to reach the request as f and gameid.
            BaseSdk.callFunction("initSDK", "feiliu_loginVerify=" + url + "&Fvalue=F7&gameId=G9");
            Object[] init = received.poll(5, TimeUnit.SECONDS);
            assertEquals("INITSDKNotification", init[0]);
            assertEquals("true", ((Bundle) init[1]).getString("result"));
            assertEquals("false", BaseSdk.callFunction("getIsLogined", ""));

            BaseSdk.callFunction("login", "");
            Object[] login = received.poll(5, TimeUnit.SECONDS);
            assertEquals("LoginNotification", login[0]);
            assertEquals("user42", ((Bundle) login[1]).getString("userId"));
            assertEquals("tok42", ((Bundle) login[1]).getString("token"));
            assertEquals("true", BaseSdk.callFunction("getIsLogined", ""));
            Map<String, String> request = requests.poll();
            assertEquals("F7", request.get("f"));
            assertEquals("G9", request.get("gameid"));
            // The same values LaunchTest reads from MiAppApplication.appInfo; initSDK does not
            // pass them.
            assertEquals("1000000001", request.get("appid"));
            assertEquals("5000000001", request.get("app_key"));
        } finally {
            server.stop(0);
        }
        // The server is stopped now, so the verify request fails and login must report result
        // false.
        BaseSdk.callFunction("login", "");
        Object[] unreachable = received.poll(5, TimeUnit.SECONDS);
        assertEquals("LoginNotification", unreachable[0]);
        assertEquals("false", ((Bundle) unreachable[1]).getString("result"));
    }

    @Test
    public void chargeReportsPaymentResult() throws Exception {
        // initSDK with no parameters is enough for charge; clear drops its notification.
        BaseSdk.callFunction("initSDK", "");
        received.clear();
        String order = "orderID=o-1&productName=gems&productPrice=6&roleId=r1&zoneId=2";
        BaseSdk.callFunction("charge", order);
        // Before setNextPayCode is called, charge reports result false and still echoes the
        // order's fields.
        Bundle unpaid = (Bundle) received.poll(5, TimeUnit.SECONDS)[1];
        assertEquals("false", unpaid.getString("result"));
        assertEquals("gems", unpaid.getString("productName"));

        MiCommplatform.setNextPayCode(0);
        BaseSdk.callFunction("charge", order);
        Object[] paid = received.poll(5, TimeUnit.SECONDS);
        assertEquals("IAPNotification", paid[0]);
        assertEquals("true", ((Bundle) paid[1]).getString("result"));
        assertEquals("o-1", ((Bundle) paid[1]).getString("orderId"));

        // With code -18006 no notification is expected, so poll returns null.
        MiCommplatform.setNextPayCode(-18006);
        BaseSdk.callFunction("charge", order);
        assertNull(received.poll());
    }

    @Test
    public void gameParamsKeepFurtherEqualsAndEmptyValuesTakeDefault() {
        // Only the first '=' splits, so the url value keeps its own '=' and '?', and "empty="
        // stores "", which reads back as the default.
        Bundle bundle = CommonUtil.strings2Bundle("url=http://h/v?a=b&empty=&x=1");
        assertEquals("http://h/v?a=b", bundle.getString("url"));
        assertEquals("d", CommonUtil.getValueWithDefaultValue(bundle, "empty", "d"));
        assertEquals("d", CommonUtil.getValueWithDefaultValue(bundle, "missing", "d"));
        assertEquals(0, CommonUtil.strings2Bundle(null).size());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 treats the digest as a positive number, and %032x pads leading zeros so the
            // result has the same 32 digits as getMD5_ASC.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
