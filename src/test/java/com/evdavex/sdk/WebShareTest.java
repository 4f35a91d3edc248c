package com.evdavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.stable.referer.Referer;
import com.uzmap.pkg.openapi.Pages;
import com.uzmap.pkg.openapi.SuperWebview;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    private static RESResponse answer(String body, String mimeType, String... tags) {
        RESResponse response = new RESResponse();
        response.data = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        response.mimeType = mimeType;
        response.setResTag(Arrays.asList(tags));
        return response;
    }

    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void pathHandlerAnswersThePageRequests() throws Exception {
        WebView page = Pages.page(Pages.started(null));
        WebViewClient client = Pages.shadow(page).getWebViewClient();
        final List<RESRequest> seen = new ArrayList<>();
        WebShare.PathHandler handler = request -> {
            seen.add(request);
            return request.getUrl().endsWith("app.js") ? answer("run()", null, "app.js") : null;
        };
        WebShare.addPathHandler(handler);
        try {
            WebResourceResponse response = client.shouldInterceptRequest(page,
                    Pages.request("http://host/app.js", Collections.singletonMap("X-Requested-With", "XMLHttpRequest")));
            assertEquals("run()", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(200, response.getStatusCode());
            assertTrue(seen.get(0).isAjax());
            assertTrue(WebShare.isResLoadeds(WebShare.makeWebviewTag(page), "app.js"));

            assertNull(client.shouldInterceptRequest(page, Pages.request("http://host/other.css")));
            assertEquals(Arrays.asList("app.js"), seen.get(1).getLoadedResTag());

            WebShare.cleanResLoadeds(page);
            assertTrue(WebShare.getResLoadeds(page).isEmpty());
        } finally {
            WebShare.removePathHandler(handler);
        }
        assertNull(client.shouldInterceptRequest(page, Pages.request("http://host/app.js")));
    }

    @Test
    public void firstHandlerWithDataWinsAndTypeFallsBack() throws Exception {
        WebView page = new WebView(Pages.activity());
        WebShare.PathHandler empty = request -> new RESResponse();
        WebShare.PathHandler typed = request -> answer("x", request.getUrl().endsWith(".txt") ? "text/plain" : null, "a", "a", "b");
        WebShare.addPathHandler(empty);
        WebShare.addPathHandler(typed);
        try {
            assertEquals("text/plain", WebShare.shouldInterceptRequest(page, new RESRequest("a.txt", false, false, "GET", null)).getMimeType());
            assertEquals("text/css", WebShare.shouldInterceptRequest(page, new RESRequest("a.css", false, false, "GET", null)).getMimeType());
            assertEquals("text/javascript", WebShare.shouldInterceptRequest(page, new RESRequest("a.zz9", false, false, "GET", null)).getMimeType());
            assertEquals(Arrays.asList("a", "b"), WebShare.getResLoadeds(page));
        } finally {
            WebShare.removePathHandler(empty);
            WebShare.removePathHandler(typed);
        }
    }

    @Test
    public void tagsAndFileNames() {
        String tag = WebShare.makeWebviewTag(this);
        assertTrue(tag.matches("view\\[-?\\d+\\]"));
        assertEquals("index.html", WebShare.revertTag(tag + "index.html"));
        assertEquals(tag, WebShare.revertWebviewTag(tag + "index.html"));
        assertEquals("plain", WebShare.revertTag("plain"));
        assertEquals("c.js", WebShare.getFileName("a/b/c.js?v=1#x"));
        assertEquals("b", WebShare.getFileName("a/b/"));
        assertEquals("", WebShare.getFileName(null));
    }

    @Test
    public void thirdScriptsRunInPagesOrOnTheirProtocol() throws Exception {
        WebShare.appendThirdJS("bridge", file("inpage.js", "bridgeReady()").getPath(), true);
        WebShare.appendThirdJS("myapp", file("myapp.js", "openApp()").getPath(), false);
        WebShare.appendThirdJS("empty", file("empty.js", "").getPath(), false);
        WebShare.appendThirdJS("missing", folder.getRoot() + "/none.js", false);
        WebView page = Pages.page(Pages.started(null));
        WebViewClient client = Pages.shadow(page).getWebViewClient();

        client.onPageFinished(page, page.getUrl());
        assertEquals("bridgeReady()", Pages.shadow(page).getLastEvaluatedJavascript());
        assertTrue(client.shouldOverrideUrlLoading(page, Pages.request("myapp://open?id=1")));
        assertEquals("openApp()", Pages.shadow(page).getLastEvaluatedJavascript());
        assertFalse(client.shouldOverrideUrlLoading(page, Pages.request("empty://x")));
        assertFalse(client.shouldOverrideUrlLoading(page, Pages.request("missing://x")));
        assertFalse(client.shouldOverrideUrlLoading(page, Pages.request("http://host/next.html")));
    }

    @Test
    public void userAgentIsAppendedToNewPages() {
        WebShare.appendUserAgent("ShareApp/2.1");
        WebShare.appendUserAgent(null);
        assertTrue(Pages.started(null).getUserAgent().endsWith(" ShareApp/2.1"));
    }

    @Test
    public void logReachesAndroidLogAtItsLevel() {
        WebShare.deliverLog(Log.WARN, "disk low");
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.WARN, item.type);
        assertEquals("disk low", item.msg);
    }

    @Test
    public void baseContextIsTheApplicationContext() {
        Activity activity = Pages.activity();
        WebShare.setBaseContext(activity);
        WebShare.setBaseContext(null);
        assertSame(activity.getApplicationContext(), WebShare.getBaseContext());
        assertTrue(new Referer(activity).isReady());
    }

    @Test
    public void globalDataIsSharedWithTheViews() {
        Object value = new Object();
        WebShare.setGlobalData("w1", value);
        assertSame(value, WebShare.getGlobalData("w1"));
        SuperWebview view = new SuperWebview(Pages.activity(), null);
        view.setTNSRes("{\"tns\":1}");
        view.setWebShare("w2", 5);
        assertEquals("{\"tns\":1}", WebShare.getGlobalData("yonyou_tns"));
        assertEquals(5, WebShare.getGlobalData("w2"));
    }
}
