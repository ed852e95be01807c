/*
 * Checks HttpUtil against a local HTTP server on a free port. getUrl must send GET or POST as
 * asked, with a body only when one is given, and decode the reply in the charset the reply
 * declares. formatParameters is checked for join order and for the empty map. main is run against
 * an encoded RSA public key written to a file, with System.out captured to read what it prints.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** HttpUtil.getUrl, formatParameters and main's key check. */
public class HttpUtilTest {

    @Test
    public void getUrlSendsGetAndPostAndDecodesWithReplyCharset() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getQuery();
            boolean gbk = "gbk".equals(query);
            // The reply echoes method, query and body so one assertion covers all three. The query
            // "gbk" switches the reply to GBK, which shows whether getUrl follows the declared
            // charset rather than assuming UTF-8.
            byte[] reply = (exchange.getRequestMethod() + " " + query + " " + sent + " 中文").getBytes(gbk ? Charset.forName("GBK") : StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", gbk ? "text/plain; charset=GBK" : "text/plain");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
            assertEquals("GET gbk  中文", HttpUtil.getUrl(url + "gbk", 5, false, null));
            // A POST with no body argument keeps the query on the URL and sends an empty body,
            // hence the two spaces in the echo.
            assertEquals("POST a=1  中文", HttpUtil.getUrl(url + "a=1", 5, true, null));
            // With the trailing '?' removed there is no query, so getQuery gives null and the echo
            // reads "null"; the last argument becomes the POST body.
            assertEquals("POST null a=1&b=2 中文", HttpUtil.getUrl(url.substring(0, url.length() - 1), 5, true, "a=1&b=2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void formatParametersJoinsPairs() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x=y");
        assertEquals("a=1&b=x=y", HttpUtil.formatParameters(params));
        assertEquals("", HttpUtil.formatParameters(Collections.<String, String>emptyMap()));
    }

    @Test
    public void mainPrintsFormatAndAlgorithmOfKeyInFile() throws Exception {
        File keyFile = new File("D:\\aaa.txt");
        // Java encodes RSA public keys in X.509 form, which is what the assertions below expect
        // main to report.
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        Files.write(keyFile.toPath(), java.util.Base64.getEncoder().encode(key));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            HttpUtil.main(new String[0]);
        } finally {
            System.setOut(out);
            // Restored and cleaned up in finally, so an exception from main does not leave
            // System.out captured.
            keyFile.delete();
        }
        String[] lines = printed.toString("UTF-8").split("\n");
        // The second and third printed lines are the key's format and algorithm.
        assertEquals("X.509", lines[1]);
        assertEquals("RSA", lines[2]);
    }
}
