/*
 * Checks that each listener set on a SuperWebview hears what arrives through the page's
 * WebChromeClient, its "api" JavaScript interface, touch events on the page frame and the activity
 * result callbacks. All listeners append strings to one list, and each test compares that list, in
 * order, with what it expects. Callbacks are fired directly on the chrome client taken from
 * Robolectric's shadow of the page, standing in for the WebView. Calls that post work to the main
 * looper only show up after Pages.idle().
 */
package com.uzmap.pkg.openapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.*;

import com.evdavex.stable.log.Logger;
import com.uzmap.pkg.uzcore.ApiView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {

    /**
     * JUnit makes a new test object for each test method, so this list starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Records initialization as "initialized" and each message as "name=value", for example
     * "data_sync=true".
     */
    private final APIListener apiListener = new APIListener() {
        public void onInitialized() { heard.add("initialized"); }
        public void onMessage(String name, Object value) { heard.add(name + "=" + value); }
    };

    /**
     * Records titles as "title X" and console lines as "level message", so the level number
     * mapping shows up in the list.
     */
    private final ChromeListener chromeListener = new ChromeListener() {
        public void onReceivedTitle(String title) { heard.add("title " + title); }
        public void onConsoleMessage(int level, String message) { heard.add(level + " " + message); }
    };

    /**
     * The client the view installed on its page, read from the shadow so a test can call its
     * callbacks as the WebView would.
     */
    private static WebChromeClient chrome(SuperWebview view) {
        return shadowOf(Pages.page(view)).getWebChromeClient();
    }

    /**
     * Views made through Pages sit in an Activity, so the cast holds for them.
     */
    private static Activity activityOf(SuperWebview view) {
        return (Activity) view.getContext();
    }

    @Test
    public void apiListenerHearsInitAndDataSync() {
        Activity activity = Pages.activity();
        SuperWebview view = new SuperWebview(activity, null);
        view.setApiListener(apiListener);
        view.start("http://ops.fun.mipm/sync");
        activity.setContentView(view);
        view.start();
        view.loadUrl("http://ops.fun.mipm/sync");
        assertEquals("[data_sync=true, initialized, data_sync=true]", heard.toString());
    }

    @Test
    public void chromeListenerHearsTitlesConsoleAndEngineLog() {
        SuperWebview view = Pages.started(null);
        view.setChromeListener(chromeListener);
        chrome(view).onReceivedTitle(Pages.page(view), "Home");
        chrome(view).onConsoleMessage(new ConsoleMessage("oops", "index.html", 9, ConsoleMessage.MessageLevel.ERROR));
        view.loadUrl("about:quiet");
        Logger.enabled = true;
        view.loadUrl("about:logged");
        // Logger.enabled is static, so it is switched off again to keep other tests quiet.
        Logger.enabled = false;
        assertEquals(3, heard.size());
        assertEquals("[title Home, 6 oops]", heard.subList(0, 2).toString());
        assertTrue(heard.get(2), heard.get(2).matches("3 SuperWebview@.*loadUrl: about:logged"));
    }

    @Test
    public void titleInnerModeAndImmerseStateReachTheActivity() {
        SuperWebview view = Pages.started(null);
        Activity activity = activityOf(view);
        view.setTitle("Shop");
        assertEquals("Shop", activity.getTitle().toString());
        // With inner mode on, titles that the page reports go to the activity title, replacing the
        // one set through setTitle.
        view.setInnerMode(true);
        chrome(view).onReceivedTitle(Pages.page(view), "Page");
        assertEquals("Page", activity.getTitle().toString());

        int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        view.setImmerseState(true);
        // Masking with the flag checks only the translucent-status bit, whatever other window
        // flags are set.
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        view.setImmerseState(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }

    @Test
    public void html5EventsReachTheirListenersOnTheMainThread() {
        SuperWebview view = Pages.started(null);
        ApiView.Api api = (ApiView.Api) shadowOf(Pages.page(view)).getJavascriptInterface("api");
        Html5EventListener listener = new Html5EventListener("paid") {
            public void onReceive(Object extra) { heard.add("paid " + extra); }
        };
        // The listener only matches the event name "paid", so the "other" event is ignored.
        view.addHtml5EventListener(listener);
        api.sendEvent("paid", "{\"sum\":5}");
        api.sendEvent("other", "{}");
        // sendEvent posts delivery to the main looper, so nothing is heard until it idles.
        assertTrue(heard.isEmpty());
        Pages.idle();
        assertEquals("[paid {\"sum\":5}]", heard.toString());

        // Removing null is tolerated; after removing the listener, and after adding it back and
        // then removing all listeners, later "paid" events are not delivered and the list stays at
        // one entry.
        view.removeHtml5EventListener(null);
        view.removeHtml5EventListener(listener);
        api.sendEvent("paid", "{}");
        view.addHtml5EventListener(listener);
        view.removeAllHtml5EventListener();
        api.sendEvent("paid", "{}");
        Pages.idle();
        assertEquals(1, heard.size());
    }

    /**
     * A drag is only a down and an up at x = 50, 100 ms apart, with no move events in between.
     */
    private static void drag(View frame, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void dragsAtTheEdgesCallPullRefresh() {
        SuperWebview view = Pages.started(null);
        View frame = (View) Pages.page(view).getParent();
        view.setPullRefreshListener(new PullRefreshListener() {
            public void onHeaderRefresh() { heard.add("header"); }
            public void onFooterRefresh() { heard.add("footer"); }
        });
        drag(frame, 10, 400);
        drag(frame, 400, 10);
        assertTrue(heard.isEmpty());
        view.setRefreshHeaderEnable(true);
        view.setRefreshFooterEnable(true);
        drag(frame, 10, 400);
        drag(frame, 400, 10);
        drag(frame, 100, 101);
        assertEquals("[header, footer]", heard.toString());
    }

    @Test
    public void fileChooserAnswersThroughOnActivityResult() {
        SuperWebview view = Pages.started(null);
        ShadowActivity activity = shadowOf(activityOf(view));
        List<Uri[]> chosen = new ArrayList<>();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        };
        assertTrue(chrome(view).onShowFileChooser(Pages.page(view), chosen::add, params));
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertSame(pick, started.intent);

        Uri photo = Uri.parse("content://media/1");
        assertFalse(view.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, new Intent().setData(photo)));
        assertTrue(view.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(photo)));
        assertEquals(Arrays.asList(photo), Arrays.asList(chosen.get(0)));

        chrome(view).onShowFileChooser(Pages.page(view), chosen::add, params);
        // A cancelled result with no data still returns true and passes null to the waiting
        // callback.
        assertTrue(view.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null));
        assertNull(chosen.get(1));
    }

    @Test
    public void pagePermissionsAreAskedAndGranted() {
        SuperWebview view = Pages.started(null);
        List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE, RESOURCE_MIDI_SYSEX}; }
            public void grant(String[] resources) { answers.add("grant " + Arrays.toString(resources)); }
            public void deny() { answers.add("deny"); }
        };
        chrome(view).onPermissionRequest(request);
        ShadowActivity.PermissionsRequest asked = shadowOf(activityOf(view)).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        assertFalse(view.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, results));
        assertTrue(view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results));

        chrome(view).onPermissionRequest(request);
        view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("[grant [" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "], deny]", answers.toString());
    }

    @Test
    public void destroyedViewCallsNoListener() {
        SuperWebview view = Pages.started(null);
        WebView page = Pages.page(view);
        WebChromeClient chrome = chrome(view);
        view.setApiListener(apiListener);
        view.setChromeListener(chromeListener);
        view.destroy();
        chrome.onReceivedTitle(page, "Late");
        chrome.onConsoleMessage(new ConsoleMessage("late", "index.html", 1, ConsoleMessage.MessageLevel.LOG));
        view.start("http://ops.fun.mipm/sync");
        assertTrue(heard.isEmpty());
    }
}
