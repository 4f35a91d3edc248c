/*
 * Tests Referer, which turns a start script path into a WebView placed in a Container. setUp wires
 * the callback and listener to append readable lines to heard, so assertions can compare the whole
 * record. The cases cover the page built with the query parameters, sending script, lookup by
 * path, console forwarding, recycling pages across loads, destroy, a missing script and a script
 * fetched over HTTP.
 */
package com.evdavex.stable.referer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.evdavex.stable.container.Container;
import com.evdavex.stable.script.Console;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.openapi.Pages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RefererTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();
    private Container container;
    private Referer referer;

    @Before
    public void setUp() {
        Activity activity = Pages.activity();
        referer = new Referer(activity);
        container = new Container(activity);
        referer.setContainer(container);
        referer.setCallback((level, message, uri, line, fromPage) -> heard.add(level + " " + message + " " + uri + ":" + line));
        referer.setListener((type, data) -> heard.add("event " + type));
    }

    private String script(String name, String source) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), source.getBytes());
        return file.getPath();
    }

    /**
     * The page Referer placed in the container is its first child.
     */
    private WebView page() {
        return (WebView) container.getChildAt(0);
    }

    @Test
    public void loadBuildsThePageWithTheParams() throws Exception {
        referer.load(script("start.js", "main(params.user);") + "?user=7&name=a%20b");
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(page()).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/widget/modules/", data.baseUrl);
        // Query values are URL-decoded and kept as strings, so user=7&name=a%20b becomes
        // {"user":"7","name":"a b"} next to the script text.
        assertTrue(data.data, data.data.contains("{\"user\":\"7\",\"name\":\"a b\"}") && data.data.contains("main(params.user);"));
    }

    @Test
    public void sendJsRunsInTheLoadedPage() throws Exception {
        // Sent before any page exists; only the call after load has to reach the page.
        referer.sendJs("dropped()");
        referer.load(script("start.js", ""));
        referer.sendJs("go()");
        assertEquals("go()", shadowOf(page()).getLastEvaluatedJavascript());
    }

    @Test
    public void findViewLooksUpTheScriptPath() throws Exception {
        String path = script("start.js", "");
        referer.load(path);
        assertSame(page(), referer.findView(path));
    }

    @Test
    public void consoleMessagesReachTheCallback() throws Exception {
        referer.load(script("start.js", ""));
        shadowOf(page()).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("boom", "start.js", 3, ConsoleMessage.MessageLevel.WARNING));
        // The WARNING level, message, source and line reach the callback unchanged.
        assertEquals("[WARNING boom start.js:3]", heard.toString());
    }

    @Test
    public void aSecondLoadRecyclesTheFirstPage() throws Exception {
        String first = script("a.js", "a()");
        referer.load(first);
        WebView pageA = page();
        referer.load(script("b.js", "b()"));
        WebView pageB = page();
        // Loading b reports one listener event of type 4, and page a is detached and paused rather
        // than destroyed.
        assertEquals("[event 4]", heard.toString());
        assertNull(pageA.getParent());
        assertTrue(shadowOf(pageA).wasOnPauseCalled());

        referer.load(first);
        // Loading a's path again brings back the same paused WebView.
        assertSame(pageA, page());
        Referer.clearState();
        // clearState destroys page b, which the reload of a had set aside.
        assertTrue(shadowOf(pageB).wasDestroyCalled());
    }

    @Test
    public void destroyDestroysThePage() throws Exception {
        referer.load(script("start.js", ""));
        WebView page = page();
        referer.destroy();
        assertEquals("[event 4]", heard.toString());
        assertEquals(0, container.getChildCount());
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertTrue(referer.isDestroyed());
    }

    @Test
    public void aMissingScriptIsReportedAndBuildsNothing() {
        String path = folder.getRoot() + "/none.js";
        referer.load(path);
        assertEquals("[ERROR start js \"" + path + "\" do not found " + path + ":0]", heard.toString());
        assertEquals(0, container.getChildCount());
        // A null path throws instead of being reported.
        assertThrows(NullPointerException.class, () -> referer.load(null));
    }

    @Test
    public void anHttpScriptIsReadInTheBackground() throws Exception {
        script("remote.js", "remote()");
        HttpServer server = Pages.serve(folder.getRoot(), new AtomicInteger());
        try {
            referer.load(Pages.url(server) + "/remote.js?x=1");
            // The script is fetched off the main thread, so the test waits until the page is
            // added.
            Pages.await(() -> container.getChildCount() == 1);
            assertTrue(shadowOf(page()).getLastLoadDataWithBaseURL().data.contains("remote()"));

            referer.load(Pages.url(server) + "/remote.js");
            referer.destroy();
            // Waits up to 250 × 20 ms, five seconds, for the background read to post work to the
            // main looper, then runs that work.
            for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(20);
            }
            Pages.idle();
            // A read that finishes after destroy adds no page.
            assertEquals(0, container.getChildCount());
        } finally {
            server.stop(0);
        }
    }
}
