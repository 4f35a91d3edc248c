/*
 * Runs the example app under Robolectric and prints what it produced rather than asserting. An
 * activity builds a SuperWebview from a JSON config with a page param. The test then reads back
 * the loaded url, the names, the user agent, the page param through the api interface, and the
 * script an event became. A second part loads a temporary start script through a Referer with a
 * query parameter.
 */
package com.evdavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.container.Container;
import com.evdavex.stable.referer.Referer;
import com.uzmap.pkg.openapi.SuperWebview;
import com.uzmap.pkg.uzcore.ApiView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The example app, run under Robolectric: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static class MainActivity extends Activity {
        SuperWebview web;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Set before the view is built, so the new pages get the suffix.
            WebShare.appendUserAgent("ExampleApp/1.0");
            web = new SuperWebview(this, "{\"pageParam\":{\"user\":\"ada\"}}");
            setContentView(web);
            web.start();
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) app.web.getBrowserView();
        System.out.println("page view loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("window: " + app.web.getWindowName() + ", frame: " + app.web.getFrameName());
        System.out.println("user agent: " + app.web.getUserAgent());
        System.out.println("api.pageParam(): " + ((ApiView.Api) shadowOf(page).getJavascriptInterface("api")).pageParam());
        // The next line prints the script this event became in the page.
        app.web.sendEventToHtml5("hello", new JSONObject("{\"from\":\"example\"}"));
        System.out.println("ran in the page: " + shadowOf(page).getLastEvaluatedJavascript());

        File script = File.createTempFile("start", ".js");
        Files.write(script.toPath(), "render(params.user);".getBytes());
        Referer referer = new Referer(app);
        referer.setContainer(new Container(app));
        referer.load(script.getPath() + "?user=ada");
        // Looked up by the script path without its query string.
        WebView started = (WebView) referer.findView(script.getPath());
        System.out.println("referer page base: " + shadowOf(started).getLastLoadDataWithBaseURL().baseUrl);
        referer.sendJs("render('bob')");
        System.out.println("ran in the referer page: " + shadowOf(started).getLastEvaluatedJavascript());
        script.delete();
    }
}
