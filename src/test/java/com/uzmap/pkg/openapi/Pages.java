/*
 * Holds the helpers the tests share: building a resumed activity, putting a started SuperWebview
 * into it, reading the page's WebView and last loaded URL through Robolectric shadows, running or
 * waiting on the main looper, faking a GET request, and serving a folder over HTTP. started()
 * attaches the view before it starts and then idles, so the first load is visible to loaded() when
 * it returns. serve() and url() go together: the server binds a free port, and url() builds the
 * base address from that port.
 */
package com.uzmap.pkg.openapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests share: an activity with a started SuperWebview, its page, requests, a file server. */
public final class Pages {

    /**
     * setup() takes the activity through create, start and resume, so it is ready for
     * setContentView.
     */
    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A SuperWebview put on screen in a new activity and started. */
    public static SuperWebview started(Object openInfo) {
        Activity activity = activity();
        SuperWebview view = new SuperWebview(activity, openInfo);
        activity.setContentView(view);
        view.start();
        idle();
        return view;
    }

    /**
     * The tests assume the browser view is an android WebView; anything else would fail this cast.
     */
    public static WebView page(SuperWebview view) {
        return (WebView) view.getBrowserView();
    }

    public static String loaded(SuperWebview view) {
        return shadowOf(page(view)).getLastLoadedUrl();
    }

    /**
     * Runs the tasks queued on the main looper, which is where posted listener calls and page
     * loads happen.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on background threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; it returns quietly on timeout, so the
        // caller's assertions report the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * A bare GET request that is not for the main frame, with no redirect or gesture, and the
     * headers passed in as given.
     */
    public static WebResourceRequest request(final String url, final Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    /** Serves the files under root on a free loopback port, counting the requests. */
    public static HttpServer serve(final File root, final AtomicInteger requests) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The request path is resolved under root, so "/update.json" reads root/update.json.
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing path answers 404; a length of -1 means no body, which an existing but
            // empty file also gets, with 200.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
