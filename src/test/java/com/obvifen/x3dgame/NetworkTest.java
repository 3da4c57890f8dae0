/*
 * Checks that the game's HTTP calls reach the server named in assets/statistics.json, by running a
 * JDK HttpServer on that URL's host, port and path. The handler puts each request's method and raw
 * query into a queue. The test polls that queue with a timeout because the requests arrive from
 * another thread. Log lines under the DoNetRequest tag confirm the reported status. After the
 * server stops, a further request must fail and only be logged.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.obvifen.base_lib.StatisticsHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** DoGetRequest and StatisticsHelper.Statistics reach the server assets/statistics.json names. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Searches Robolectric's captured log for the tag every 50 ms, for up to 10 seconds, because
     * the request thread logs after the call has returned. Any message containing the text counts.
     */
    private static boolean logged(String tag, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void getRequestAndStatisticsReachTheLocalServer() throws Exception {
        X3DGameActivity a = StartTest.start();
        JSONObject setting = new JSONObject(new String(a.readBytesFromAssets("statistics.json"), StandardCharsets.UTF_8));
        String platUrl = setting.getString("plat_url");
        URI uri = URI.create(platUrl);

        HttpServer server = null;
        // The port is fixed by plat_url, so the bind is retried 200 ms apart. Counting tries 0 to
        // 50 gives 51 attempts, and the last failure is rethrown.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            } catch (BindException e) {
                if (tries == 50) throw e; // another run holds the port
                Thread.sleep(200);
            }
        }
        final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        // Only requests under the plat_url path reach this handler. It answers 204, and a length
        // of -1 means no body.
        server.createContext(uri.getPath(), exchange -> {
            queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            a.DoGetRequest(platUrl + "?ping=1");
            // The queued line is the method, a space, then the raw query, so GET with ?ping=1
            // becomes "GET ping=1".
            assertEquals("GET ping=1", queries.poll(10, TimeUnit.SECONDS));
            assertTrue(logged("DoNetRequest", "status: 204"));

            StatisticsHelper.Statistics("login", a);
            String hit = queries.poll(10, TimeUnit.SECONDS);
            assertNotNull(hit);
            // The statistics request must start with ac, ditch_name from the settings file and
            // client_uid, in that order, and carry static_deviceid further on.
            assertTrue(hit, hit.startsWith("GET ac=login&ditch_name=" + setting.getString("ditch_name") + "&client_uid="));
            assertTrue(hit, hit.contains("&static_deviceid="));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
        // Nobody listens any more: the request fails on its thread and is only logged.
        a.DoGetRequest(platUrl + "?down=1");
        assertTrue(logged("DoNetRequest", "?down=1 failed"));
    }
}
