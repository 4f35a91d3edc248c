/*
 * Checks how SuperWebview maps start URLs to pages, when it rebuilds its core view, how it queues
 * loads before attach, handles back and routes scripts and events to frames, and how settings and
 * lifecycle calls reach the page WebView. TABS is open info for a two-frame tab layout, and tab()
 * clicks a tab button by walking the view tree. Each test reads its results from Robolectric
 * shadows: the last loaded URL and the last evaluated script.
 */
package com.uzmap.pkg.openapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.tab.TabLayoutInfo;
import com.uzmap.pkg.uzcore.ApiView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperWebviewTest {

    private static final String ROOT = "file:///android_asset/widget/";
    /**
     * Frame a has a relative URL and frame b an absolute http URL, so the tests can check both
     * kinds of resolution.
     */
    private static final String TABS = "{\"tabLayout\":{\"frames\":[{\"name\":\"a\",\"url\":\"a.html\",\"text\":\"A\"},"
            + "{\"name\":\"b\",\"url\":\"http://localhost/b.html\",\"text\":\"B\"}]}}";

    private static String ran(WebView page) {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static ApiView.Api api(SuperWebview view) {
        return (ApiView.Api) shadowOf(Pages.page(view)).getJavascriptInterface("api");
    }

    /** Clicks a button of the tab bar. */
    private static void tab(SuperWebview view, int index) {
        ViewGroup window = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(1)).getChildAt(index).performClick();
    }

    @Test
    public void startLoadsPagesInTheRootWindow() {
        SuperWebview view = Pages.started(null);
        assertEquals(ROOT + "index.html", Pages.loaded(view));
        assertEquals("root", view.getWindowName());
        assertEquals("main", view.getFrameName());
        view.start("widget://a.html");
        assertEquals(ROOT + "a.html", Pages.loaded(view));
        view.start("widget://a.html?proxy=localhost:8080");
        assertEquals("http://localhost:8080/widget/a.html", Pages.loaded(view));
        view.start("http://localhost/plain.html");
        assertEquals("http://localhost/plain.html", Pages.loaded(view));
        view.start("pages/rel.html");
        assertEquals(ROOT + "pages/rel.html", Pages.loaded(view));
    }

    @Test
    public void webviewModeRebuildsTheCoreViewOnce() {
        SuperWebview view = Pages.started(null);
        View core = view.getChildAt(0);
        view.start(ROOT + "w.html?mode=webview");
        View rebuilt = view.getChildAt(0);
        assertNotSame(core, rebuilt);
        assertEquals(ROOT + "w.html", Pages.loaded(view));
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
        assertEquals(ROOT + "last.html", Pages.loaded(view));

        view.loadUrl("http://localhost/h.html");
        assertEquals("http://localhost/h.html", Pages.loaded(view));
        view.loadDataWithBaseURL(ROOT, "<p>hi</p>", "text/html", "UTF-8", null);
        assertEquals("<p>hi</p>", shadowOf(Pages.page(view)).getLastLoadDataWithBaseURL().data);
        view.reload();
        assertEquals(1, shadowOf(Pages.page(view)).getReloadInvocations());
    }

    @Test
    public void backGoesThroughHistoryUnlessThePageClaimsTheKey() {
        SuperWebview view = Pages.started(null);
        assertFalse(view.windowCanBack());
        shadowOf(Pages.page(view)).pushEntryToHistory(ROOT + "index.html");
        shadowOf(Pages.page(view)).pushEntryToHistory("about:next");
        assertTrue(view.canGoBack());
        assertTrue(view.windowBack());
        assertEquals(1, shadowOf(Pages.page(view)).getGoBackInvocations());

        api(view).setKeyOverride("back", true);
        assertTrue(view.windowCanBack());
        assertTrue(view.windowBack());
        assertEquals("window.dispatchEvent(new CustomEvent(\"keyback\", {detail: null}));", ran(Pages.page(view)));
        assertEquals(1, shadowOf(Pages.page(view)).getGoBackInvocations());
        api(view).setKeyOverride("back", false);
        assertFalse(view.windowCanBack());
    }

    @Test
    public void scriptsRunInTheTargetFrame() {
        // A view that was never attached ignores the script and still has no child view.
        SuperWebview idle = new SuperWebview(Pages.activity(), null);
        idle.evaluateJavascript("nothing()");
        assertNull(idle.getChildAt(0));

        SuperWebview view = Pages.started(TABS);
        WebView pageA = Pages.page(view);
        ValueCallback<String> callback = value -> { };
        view.evaluateJavascript("inCurrent()", callback);
        assertEquals("inCurrent()", ran(pageA));
        assertSame(callback, shadowOf(pageA).getLastEvaluatedJavascriptCallback());
        // A script for frame b, given with a null URL, shows up on page b once its tab is opened;
        // a script given with frame a's URL runs on page a.
        view.evaluateJavascript(null, "b", "inB()");
        view.evaluateJavascript(ROOT + "a.html", "inA()");
        assertEquals("inA()", ran(pageA));
        tab(view, 1);
        assertEquals("b", view.getFrameName());
        assertEquals("inB()", ran(Pages.page(view)));
        assertEquals("http://localhost/b.html", Pages.loaded(view));
    }

    @Test
    public void eventsReachEveryPage() throws Exception {
        SuperWebview view = Pages.started(TABS);
        view.sendEventToHtml5("ping", new JSONObject("{\"n\":1}"));
        // The event detail is the JSON text inlined into a CustomEvent dispatch, and the same
        // script reaches the second tab's page.
        String js = "window.dispatchEvent(new CustomEvent(\"ping\", {detail: {\"n\":1}}));";
        assertEquals(js, ran(Pages.page(view)));
        tab(view, 1);
        assertEquals(js, ran(Pages.page(view)));
    }

    @Test
    public void settingsAndQueriesReachThePageView() {
        SuperWebview view = Pages.started(null);
        WebView page = Pages.page(view);
        view.setUserAgent("UA/1");
        view.appendUserAgent("Extra/2");
        // appendUserAgent adds its part after a single space.
        assertEquals("UA/1 Extra/2", view.getUserAgent());
        view.setSupportZoom(false);
        assertFalse(view.getSettings().supportZoom());
        Object host = new Object();
        view.addJavascriptInterface(host, "host");
        assertSame(host, shadowOf(page).getJavascriptInterface("host"));
        view.setWebviewBackgroundColor(Color.RED);
        assertEquals(Color.RED, shadowOf(page).getBackgroundColor());
        assertEquals(ROOT + "index.html", view.getUrl());
    }

    @Test
    public void openInfoGivesThePageParamOrTheTabs() {
        // pageParam gives the page parameter back as JSON text.
        assertEquals("{\"id\":3}", api(Pages.started("{\"pageParam\":{\"id\":3}}")).pageParam());
        // A hidden tab layout builds no tabs: the frame stays "main" and the whole open info is
        // the page parameter. Visible tabs initialize at construction, with the first frame
        // current.
        String hidden = "{\"tabLayout\":{\"hidden\":true,\"frames\":[{\"name\":\"a\",\"url\":\"a.html\"}]}}";
        SuperWebview view = Pages.started(hidden);
        assertEquals(hidden, api(view).pageParam());
        assertEquals("main", view.getFrameName());
        SuperWebview tabs = new SuperWebview(Pages.activity(), TABS);
        assertTrue(tabs.isInitialized());
        assertEquals("a", tabs.getFrameName());

        Activity activity = Pages.activity();
        SuperWebview fromInfo = new SuperWebview(activity, new TabLayoutInfo(TABS, null));
        activity.setContentView(fromInfo);
        Pages.idle();
        // With tab-layout open info, a later loadUrl still leaves frame a's page as the last one
        // loaded.
        fromInfo.loadUrl("widget://x.html");
        assertEquals(ROOT + "a.html", Pages.loaded(fromInfo));
    }

    @Test
    public void lifecycleReachesThePages() {
        SuperWebview view = Pages.started(null);
        WebView page = Pages.page(view);
        view.onPause();
        view.onResume();
        assertTrue(shadowOf(page).wasOnPauseCalled() && shadowOf(page).wasOnResumeCalled());
        // Activation, hibernation, network changes and window visibility each reach the page as a
        // dispatched event, for example "online" with the network type as detail.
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

        // destroy must destroy the page, clear the list of resources loaded for it and drop the
        // WebView.
        WebShare.getResLoadeds(page).add("app.js");
        view.destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertTrue(WebShare.getResLoadeds(page).isEmpty());
        assertTrue(view.isWebviewNull());
    }
}
