/*
 * Checks Layout.RemoteLoader against a local server whose /settings.json always returns the same
 * settings, with the statuses taken in order from a queue (200 once it is empty) and every request
 * counted. load builds a loader over StorageManager.settingsStore and the settings call, refreshes
 * it and waits for its onLoaded task. The tests cover storing a fetched copy and reusing it while
 * fresh, retrying a mandatory load through errors, and keeping the stored copy when a refresh
 * fails.
 */
package com.zenvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/** Remote settings through RemoteLoader, ApiFetcher and Retrofit, from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends AppTestSupport {
    private HttpServer server;
    private final Queue<Integer> statuses = new ArrayDeque<>();
    /**
     * Atomic because the server handles requests on its own thread while the test thread reads the
     * count.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/settings.json", exchange -> {
            requests.incrementAndGet();
            Integer status = statuses.poll();
            // request_frequency_hours of 1 gives the fetched copy a period of freshness, so isDue
            // is false right after the fetch.
            byte[] body = "{\"start_balance\": 9, \"request_frequency_hours\": 1}".getBytes(StandardCharsets.UTF_8);
            // Error statuses still send the same body.
            exchange.sendResponseHeaders(status == null ? 200 : status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        launch();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Layout.RemoteLoader<Layout.AppSettings> load() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/settings.json";
        Layout.RemoteLoader<Layout.AppSettings> loader = new Layout.RemoteLoader<>(true, Layout.StorageManager.settingsStore, api -> api.loadSettings(url));
        boolean[] loaded = {false};
        // A one-element array, so the lambda can set the flag that waitFor polls.
        loader.onLoaded.addTask(() -> loaded[0] = true);
        loader.refresh();
        waitFor(() -> loaded[0]);
        return loader;
    }

    @Test
    public void fetchedCopyIsStampedStoredAndUsedWhileFresh() {
        Layout.AppSettings fetched = load().get();
        assertEquals(9, fetched.startBalance);
        assertTrue(fetched.state.hasFetched);
        assertFalse(fetched.isDue());
        assertEquals(9, Layout.StorageManager.settingsStore.get().startBalance);

        // The second load uses the fresh stored copy, so the request count stays at 1.
        assertEquals(9, load().get().startBalance);
        assertEquals(1, requests.get());
    }

    @Test
    public void mandatoryLoadIsRetriedUntilItSucceeds() {
        statuses.add(500);
        statuses.add(404);
        assertEquals(9, load().get().startBalance);
        // 500, then 404, then the default 200 gives three requests before success.
        assertEquals(3, requests.get());
    }

    @Test
    public void failedRefreshKeepsTheStoredCopy() {
        Layout.AppSettings stored = new Layout.AppSettings();
        stored.startBalance = 7;
        Layout.StorageManager.settingsStore.set(stored);
        statuses.add(500);
        assertEquals(7, load().get().startBalance);
        // With a stored copy present, the failed request is not repeated: there is one request,
        // and the store still holds 7.
        assertEquals(1, requests.get());
        assertEquals(7, Layout.StorageManager.settingsStore.get().startBalance);
    }
}
