/*
 * Exercises WebShare's process-wide registries through Robolectric WebViews. The tests cover path
 * handlers that answer intercepted requests, per-page loaded resource tags, third-party scripts by
 * protocol, the user agent suffix, logging, the base context and global data. Registered handlers
 * stay registered across tests, so each test that adds one removes it in a finally block.
 */
package com.evdavex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.webkit.*;

import com.evdavex.stable.referer.Referer;
import com.uzmap.pkg.openapi.Pages;
import com.uzmap.pkg.openapi.SuperWebview;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a handler response with a body stream, an optional mime type and the resource tags it
     * reports as loaded.
     */
    private static RESResponse answer(String body, String mimeType, String... tags) {
        RESResponse response = new RESResponse();
        response.data = new ByteArrayInputStream(body.getBytes());
        response.mimeType = mimeType;
        response.setResTag(Arrays.asList(tags));
        return response;
    }

    /**
     * Calls WebShare directly with a non-main-frame, non-Ajax GET and no headers, bypassing the
     * page's WebViewClient.
     */
    private static WebResourceResponse ask(WebView page, String url) {
        return WebShare.shouldInterceptRequest(page, new RESRequest(url, false, false, "GET", null));
    }

    private String file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    @Test
    public void pathHandlerAnswersThePageRequests() throws Exception {
        WebView page = Pages.page(Pages.started(null));
        WebViewClient client = shadowOf(page).getWebViewClient();
        List<RESRequest> seen = new ArrayList<>();
        WebShare.PathHandler handler = request -> {
            seen.add(request);
            // Answers only app.js; returning null lets a request fall through, so the b.css
            // request below gets no response.
            return request.getUrl().endsWith("app.js") ? answer("run()", null, "app.js") : null;
        };
        WebShare.addPathHandler(handler);
        try {
            WebResourceResponse response = client.shouldInterceptRequest(page,
                    Pages.request("http://host/app.js", Collections.singletonMap("X-Requested-With", "XMLHttpRequest")));
            assertEquals("run()", new String(response.getData().readAllBytes()));
            assertEquals(200, response.getStatusCode());
            assertTrue(seen.get(0).isAjax());
            assertTrue(WebShare.isResLoadeds(WebShare.makeWebviewTag(page), "app.js"));

            assertNull(client.shouldInterceptRequest(page, Pages.request("http://host/b.css", Collections.emptyMap())));
            // The second request carries the tags already loaded in this page, here only app.js.
            assertEquals(Arrays.asList("app.js"), seen.get(1).getLoadedResTag());
            WebShare.cleanResLoadeds(page);
            assertTrue(WebShare.getResLoadeds(page).isEmpty());
        } finally {
            WebShare.removePathHandler(handler);
        }
        // With the handler removed nothing answers, even for a url that was served before.
        assertNull(ask(page, "http://host/app.js"));
    }

    @Test
    public void firstHandlerWithDataWinsAndTypeFallsBack() {
        WebView page = new WebView(Pages.activity());
        // A response with no data does not count, so the next handler answers.
        WebShare.PathHandler empty = request -> new RESResponse();
        WebShare.PathHandler typed = request -> answer("x", request.getUrl().endsWith(".txt") ? "text/plain" : null, "a", "a", "b");
        WebShare.addPathHandler(empty);
        WebShare.addPathHandler(typed);
        try {
            assertEquals("text/plain", ask(page, "a.txt").getMimeType());
            assertEquals("text/css", ask(page, "a.css").getMimeType());
            // The mime type falls back by extension: css gives text/css, and an unknown extension
            // gives text/javascript.
            assertEquals("text/javascript", ask(page, "a.zz9").getMimeType());
            // Each of the three asks reports tags a, a and b, yet each tag is kept once.
            assertEquals(Arrays.asList("a", "b"), WebShare.getResLoadeds(page));
        } finally {
            WebShare.removePathHandler(empty);
            WebShare.removePathHandler(typed);
        }
    }

    @Test
    public void tagsAndFileNames() {
        String tag = WebShare.makeWebviewTag(this);
        // A view tag is view followed by a bracketed, possibly negative number; revertTag strips
        // it from the front and revertWebviewTag keeps only it.
        assertTrue(tag.matches("view\\[-?\\d+\\]"));
        assertEquals("index.html", WebShare.revertTag(tag + "index.html"));
        assertEquals(tag, WebShare.revertWebviewTag(tag + "index.html"));
        assertEquals("plain", WebShare.revertTag("plain"));
        // getFileName drops the query and fragment and takes the last path segment, ignoring a
        // trailing slash.
        assertEquals("c.js", WebShare.getFileName("a/b/c.js?v=1#x"));
        assertEquals("b", WebShare.getFileName("a/b/"));
    }

    @Test
    public void thirdScriptsRunInPagesOrOnTheirProtocol() throws Exception {
        WebShare.appendThirdJS("bridge", file("inpage.js", "bridgeReady()"), true);
        WebShare.appendThirdJS("myapp", file("myapp.js", "openApp()"), false);
        // An empty script file is registered too, yet navigating to its protocol is not
        // overridden.
        WebShare.appendThirdJS("empty", file("empty.js", ""), false);
        WebView page = Pages.page(Pages.started(null));
        WebViewClient client = shadowOf(page).getWebViewClient();
        Map<String, String> none = Collections.emptyMap();

        client.onPageFinished(page, page.getUrl());
        assertEquals("bridgeReady()", shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(client.shouldOverrideUrlLoading(page, Pages.request("myapp://open?id=1", none)));
        assertEquals("openApp()", shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(client.shouldOverrideUrlLoading(page, Pages.request("empty://x", none)));
        assertFalse(client.shouldOverrideUrlLoading(page, Pages.request("http://host/next.html", none)));
    }

    @Test
    public void userAgentIsAppendedToNewPages() {
        WebShare.appendUserAgent("ShareApp/2.1");
        // A null suffix is ignored, so the earlier one stays at the end of the user agent.
        WebShare.appendUserAgent(null);
        assertTrue(Pages.started(null).getUserAgent().endsWith(" ShareApp/2.1"));
    }

    @Test
    public void logReachesAndroidLogAtItsLevel() {
        WebShare.deliverLog(Log.WARN, "disk low");
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.WARN + " disk low", item.type + " " + item.msg);
    }

    @Test
    public void baseContextIsTheApplicationContext() {
        Activity activity = Pages.activity();
        WebShare.setBaseContext(activity);
        // A null context does not replace the stored one, which is the application context of the
        // activity passed.
        WebShare.setBaseContext(null);
        assertSame(activity.getApplicationContext(), WebShare.getBaseContext());
        assertTrue(new Referer(activity).isReady());
    }

    @Test
    public void globalDataIsSharedWithTheViews() {
        WebShare.setGlobalData("w1", 5);
        assertEquals(5, WebShare.getGlobalData("w1"));
        // setTNSRes puts its text into the same global data under a fixed key.
        new SuperWebview(Pages.activity(), null).setTNSRes("{\"tns\":1}");
        assertEquals("{\"tns\":1}", WebShare.getGlobalData("yonyou_tns"));
    }
}
