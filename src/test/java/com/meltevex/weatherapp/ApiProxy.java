/*
 * JUnit rule that starts a MockWebServer before each test and points the JVM's http.proxyHost and
 * http.proxyPort at it. The app's plain HTTP requests therefore reach it whatever host they name.
 * Tests fill replies by path and read urls in arrival order. after puts back the old proxy
 * properties and shuts the server down. idle and waitFor drive Robolectric's main looper while
 * answers arrive on other threads.
 */
package com.meltevex.weatherapp;

import android.os.Looper;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP proxy during a test: answers by path and records each request line's URL.
 */
public class ApiProxy extends ExternalResource {
    public static final String FORECAST = "/data/2.5/forecast/daily";
    public static final String GEO_IP = "/json";

    /**
     * Keyed by path without host or query. It is concurrent because the server's threads read it
     * while the test writes to it.
     */
    public final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /**
     * Holds each request-line target as sent, which through a proxy is the absolute URL.
     */
    public final List<String> urls = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private String oldHost;
    private String oldPort;

    /**
     * Builds a two-day daily forecast for the given city id and name. The second day copies the
     * first, with dt 86400 seconds (one day) later.
     */
    public static String forecast(long id, String name) {
        String day = "{\"dt\":1765886400,\"temp\":{\"day\":4.5,\"min\":-1.2,\"max\":6.8},"
                + "\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10d\"}]}";
        return "{\"cod\":\"200\",\"city\":{\"id\":" + id + ",\"name\":\"" + name + "\","
                + "\"coord\":{\"lon\":13.4,\"lat\":52.5},\"country\":\"DE\"},\"cnt\":2,\"list\":[" + day + ","
                + day.replace("1765886400", "1765972800") + "]}";
    }

    public void reply(String path, int code, String body) {
        // DISCONNECT_AT_END closes the connection after each answer, so no connection is reused
        // between requests.
        replies.put(path, new MockResponse().setResponseCode(code).setBody(body)
                .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String url = request.getRequestLine().split(" ")[1];
                urls.add(url);
                MockResponse reply = replies.get(url.replaceFirst("^http://[^/]+", "").split("\\?")[0]);
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The previous values are kept so that after can put them back.
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        try {
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    private static void restore(String key, String value) {
        // A property that was unset before is cleared rather than set, because System.setProperty
        // throws on a null value.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, then fails with 'timed out waiting' unless one
        // last check passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
