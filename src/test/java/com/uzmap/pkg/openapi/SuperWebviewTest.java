package com.uzmap.pkg.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.uzcore.ApiView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperWebviewTest {

    private static final String ROOT = "file:///android_asset/widget/";
    private static final String TABS = "{\"tabLayout\":{\"frames\":[{\"name\":\"a\",\"url\":\"a.html\",\"text\":\"A\"},"
            + "{\"name\":\"b\",\"url\":\"http://localhost/b.html\",\"text\":\"B\"}]}}";

    private static String loaded(SuperWebview view) {
        return Pages.shadow(Pages.page(view)).getLastLoadedUrl();
    }

    private static String ran(WebView page) {
        return Pages.shadow(page).getLastEvaluatedJavascript();
    }

    private static ApiView.Api api(SuperWebview view) {
        return (ApiView.Api) Pages.shadow(Pages.page(view)).getJavascriptInterface("api");
    }

    @Test
    public void startLoadsPagesInTheRootWindow() {
        SuperWebview view = Pages.started(null);
        assertEquals(ROOT + "index.html", loaded(view));
        assertEquals("root", view.getWindowName());
        assertEquals("main", view.getFrameName());
        view.start("widget://a.html");
        assertEquals(ROOT + "a.html", loaded(view));
        view.start("widget://a.html?proxy=localhost:8080");
        assertEquals("http://localhost:8080/widget/a.html", loaded(view));
        view.start("http://localhost/plain.html");
        assertEquals("http://localhost/plain.html", loaded(view));
        view.start("pages/rel.html");
        assertEquals(ROOT + "pages/rel.html", loaded(view));
    }

    @Test
    public void webviewModeRebuildsTheCoreViewOnce() {
        SuperWebview view = Pages.started(null);
        View core = view.getChildAt(0);
        view.start(ROOT + "w.html?mode=webview");
        View rebuilt = view.getChildAt(0);
        assertNotSame(core, rebuilt);
        assertEquals(ROOT + "w.html", loaded(view));
        view.start("widget://x.html?mode=lightapp");
        assertSame(rebuilt, view.getChildAt(0));
    }

    @Test
    public void loadUrlWaitsForAttachThenReachesThePage() {
        Activity activity = Pages.activity();
        SuperWebview view = new SuperWebview(activity, null);
        view.loadUrl("widget://first.html");
        view.loadUrl("widget://last.html");
        assertFalse(view.isInitialized());
        activity.setContentView(view);
        Pages.idle();
        assertEquals(ROOT + "last.html", loaded(view));

        view.loadUrl("http://localhost/h.html");
        assertEquals("http://localhost/h.html", loaded(view));
        view.loadUrl("about:blank");
        assertEquals("about:blank", loaded(view));
        view.loadDataWithBaseURL(ROOT, "<p>hi</p>", "text/html", "UTF-8", null);
        assertEquals("<p>hi</p>", Pages.shadow(Pages.page(view)).getLastLoadDataWithBaseURL().data);
        view.reload();
        assertEquals(1, Pages.shadow(Pages.page(view)).getReloadInvocations());
    }

    @Test
    public void backGoesThroughHistoryUnlessThePageClaimsTheKey() {
        SuperWebview view = Pages.started(null);
        assertFalse(view.windowCanBack());
        Pages.shadow(Pages.page(view)).pushEntryToHistory(ROOT + "index.html");
        Pages.shadow(Pages.page(view)).pushEntryToHistory("about:next");
        assertTrue(view.canGoBack());
        assertTrue(view.windowBack());
        assertEquals(1, Pages.shadow(Pages.page(view)).getGoBackInvocations());

        api(view).setKeyOverride("back", true);
        assertTrue(view.windowCanBack());
        assertTrue(view.windowBack());
        assertEquals("window.dispatchEvent(new CustomEvent(\"keyback\", {detail: null}));", ran(Pages.page(view)));
        assertEquals(1, Pages.shadow(Pages.page(view)).getGoBackInvocations());
        api(view).setKeyOverride("back", false);
        assertFalse(view.windowCanBack());
    }

    @Test
    public void scriptsRunInTheTargetFrame() {
        SuperWebview idle = new SuperWebview(Pages.activity(), null);
        idle.evaluateJavascript("nothing()");
        assertNull(idle.getChildAt(0));

        SuperWebview view = Pages.started(TABS);
        ViewGroup window = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(1);
        WebView pageA = Pages.page(view);
        ValueCallback<String> callback = value -> { };
        view.evaluateJavascript("inCurrent()", callback);
        assertEquals("inCurrent()", ran(pageA));
        assertSame(callback, Pages.shadow(pageA).getLastEvaluatedJavascriptCallback());
        view.evaluateJavascript(null, "b", "inB()");
        view.evaluateJavascript(ROOT + "a.html", "inA()");
        assertEquals("inA()", ran(pageA));
        bar.getChildAt(1).performClick();
        assertEquals("b", view.getFrameName());
        assertEquals("inB()", ran(Pages.page(view)));
        assertEquals("http://localhost/b.html", loaded(view));
    }

    @Test
    public void eventsReachEveryPage() throws Exception {
        SuperWebview view = Pages.started(TABS);
        WebView pageA = Pages.page(view);
        view.sendEventToHtml5("ping", new JSONObject("{\"n\":1}"));
        String js = "window.dispatchEvent(new CustomEvent(\"ping\", {detail: {\"n\":1}}));";
        assertEquals(js, ran(pageA));
        view.evaluateJavascript(null, "b", "x()");
        view.sendEvent(new EventEntity("ping", new JSONObject("{\"n\":1}")));
        assertEquals(js, ran(pageA));
    }

    @Test
    public void settingsAndQueriesReachThePageView() {
        SuperWebview view = Pages.started(null);
        WebView page = Pages.page(view);
        view.setUserAgent("UA/1");
        view.appendUserAgent("Extra/2");
        assertEquals("UA/1 Extra/2", view.getUserAgent());
        view.setSupportZoom(false);
        assertFalse(view.getSettings().supportZoom());
        Object host = new Object();
        view.addJavascriptInterface(host, "host");
        assertSame(host, Pages.shadow(page).getJavascriptInterface("host"));
        view.setWebviewBackgroundColor(Color.RED);
        assertEquals(Color.RED, Pages.shadow(page).getBackgroundColor());
        view.clearCache(true);
        assertTrue(Pages.shadow(page).wasClearCacheCalled());
        assertEquals(ROOT + "index.html", view.getUrl());
        assertFalse(view.isWebviewNull());
    }

    @Test
    public void openInfoGivesThePageParamOrTheTabs() {
        assertEquals("{\"id\":3}", api(Pages.started("{\"pageParam\":{\"id\":3}}")).pageParam());
        String hidden = "{\"tabLayout\":{\"hidden\":true,\"frames\":[{\"name\":\"a\",\"url\":\"a.html\"}]}}";
        SuperWebview view = Pages.started(hidden);
        assertEquals(hidden, api(view).pageParam());
        assertEquals("main", view.getFrameName());
        SuperWebview tabs = new SuperWebview(Pages.activity(), TABS);
        assertTrue(tabs.isInitialized());
        assertEquals("a", tabs.getFrameName());
    }

    @Test
    public void lifecycleReachesThePages() {
        SuperWebview view = Pages.started(null);
        WebView page = Pages.page(view);
        view.onPause();
        view.onResume();
        assertTrue(Pages.shadow(page).wasOnPauseCalled() && Pages.shadow(page).wasOnResumeCalled());
        view.onActivated();
        assertTrue(ran(page).contains("\"resume\""));
        view.onHibernate();
        assertTrue(ran(page).contains("\"pause\""));
        view.onNetworkChanged(true, "wifi");
        assertTrue(ran(page).contains("\"online\", {detail: \"wifi\"}"));
        view.onNetworkChanged(false, "none");
        assertTrue(ran(page).contains("\"offline\""));
        view.dispatchWindowVisibilityChanged(View.GONE);
        assertTrue(ran(page).contains("\"viewdisappear\""));
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(ran(page).contains("\"viewappear\""));

        WebShare.getResLoadeds(page).add("app.js");
        view.destroy();
        assertTrue(Pages.shadow(page).wasDestroyCalled());
        assertTrue(WebShare.getResLoadeds(page).isEmpty());
        assertTrue(view.isWebviewNull());
    }
}
