/*
 * Runs NetManager against a local HttpServer under Robolectric and checks how each kind of answer
 * reaches a DefaultSubscriber. setUp starts the server on a free loopback port and points the
 * dknet.host property at it. The handler records every request in seen and answers with a fixed
 * JSON body, with "<html>" for /junk and status 500 for /fail. request fires one call and pumps
 * the main looper until the Recorder holds an answer. The one test walks success, HTTP error, bad
 * body, a plain post and an unreachable host in order, so seen is read by index.
 */
package com.bridetra.dknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    /**
     * Sent with every request; the handler records it, so each assertion on seen checks that the
     * body arrived unchanged.
     */
    private static final String BODY = "{\"bookingId\":\"10245\"}";
    private HttpServer server;
    /** "path|Authorization|body" of each request the server got. */
    private final List<String> seen = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // A missing Authorization header shows as "null" in the record, because getFirst
                // returns null.
                seen.add(path + "|" + ex.getRequestHeaders().getFirst("Authorization") + "|" + read(ex.getRequestBody()));
                byte[] out = (path.equals("/junk") ? "<html>" : "{\"code\":201,\"message\":\"taken\"}").getBytes("UTF-8");
                // /fail sends the same body, whose code is 201, yet the test expects errorResult
                // to carry 500, the HTTP status.
                ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        // tearDown clears this so later tests don't inherit a port that is closed.
        System.setProperty("dknet.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("dknet.host");
    }

    @Test
    public void answersReachTheMainThreadAsSuccessOrError() throws Exception {
        // The named host is replaced by dknet.host; a non-200 JSON code is still a success.
        Recorder good = request("/api/booking/home", "15993016_7_ab");
        assertTrue(good.onMain);
        assertNull(good.error);
        // 201 comes from the JSON body; the HTTP status was 200, and onSuccess still got it.
        assertEquals(201, good.ok.getCode());
        assertEquals("taken", good.ok.getMessage());
        assertEquals("/api/booking/home|15993016_7_ab|" + BODY, seen.get(0));

        Recorder failed = request("/fail", "");
        assertNull(failed.ok);
        assertEquals(500, failed.errorResult.getCode());
        // The assertion expects an empty auth to send no Authorization header at all.
        assertEquals("/fail|null|" + BODY, seen.get(1));

        Recorder junk = request("/junk", "");
        assertNull(junk.ok);
        // "<html>" can't be parsed as BaseResult, so the call ends in onError.
        assertNotNull(junk.error);

        // There is no callback, so the loop below polls seen for a fourth request for up to 10 s,
        // and the assertion expects it on the local server at /bilog.
        OkHttpHelper.post("https://stats.gamebooking.example/bilog", "action=downloader&data=abc");
        for (long end = System.currentTimeMillis() + 10000; seen.size() < 4 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("/bilog|null|action=downloader&data=abc", seen.get(3));

        // Binding port 0 and closing at once gives a port with no listener, so the next request
        // can't connect.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("dknet.host", "http://127.0.0.1:" + free.getLocalPort());
        Recorder down = request("/api/booking/home", "");
        assertTrue(down.onMain);
        assertNull(down.ok);
        assertNotNull(down.error);
        // No HTTP answer came back, so there is no error result, unlike the 500 case.
        assertNull(down.errorResult);
    }

    private Recorder request(String path, String auth) throws InterruptedException {
        Recorder r = new Recorder();
        NetManager.requestData("https://api.gamebooking.example", path, BODY, r, auth, BaseResult.class);
        // Idling the main looper runs the callbacks the network thread queued there; after 10 s
        // the assertion below names the path that got no answer.
        for (long end = System.currentTimeMillis() + 10000; !r.done && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer for " + path, r.done);
        return r;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop stops at end of stream (-1) and also on a read of 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The callback thread writes the fields and the test thread reads them once done is true, so
     * done is set last in each callback.
     */
    private static class Recorder extends DefaultSubscriber<BaseResult> {
        boolean done, onMain;
        BaseResult ok, errorResult;
        Throwable error;

        @Override
        public void onSuccess(BaseResult result) {
            ok = result;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onError(Throwable e, BaseResult result) {
            error = e;
            errorResult = result;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }
}
