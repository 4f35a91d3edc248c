/*
 * Tests the first-boot path of SuperWebview against a local HTTP server that serves a temporary
 * folder and counts every request. setUp resets the static boot state through reflection, clears
 * the app config and turns update settings off, so each test starts as a process that has not
 * booted yet. A test writes the update answer with answer(), sets the privacy-update flag and
 * publish host as needed, and then starts a view. A later start in the same test needs startupDone
 * reset, or the boot does not run again.
 */
package com.uzmap.pkg.openapi;

import static org.junit.Assert.*;

import android.os.Environment;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.engine.AppEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /**
     * The bundled widget page, which is what a view loads when no update applies.
     */
    private static final String INDEX = "file:///android_asset/widget/index.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts requests to the test server, so a test can tell whether the boot asked for an update
     * at all (0 versus 1).
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    /**
     * The boot flag is a private static field, so it is read and set with a null target; setting
     * it to false lets the next start run the boot again.
     */
    private static Field startupDone() throws Exception {
        Field field = SuperWebview.class.getDeclaredField("startupDone");
        field.setAccessible(true);
        return field;
    }

    /** A fresh process as far as the boot goes: it has not run, no app config, no update settings. */
    @Before
    public void setUp() throws Exception {
        // Static state survives between tests in one JVM, so it is cleared before each test.
        startupDone().set(null, false);
        AppEngine.get().setAppConfig(null);
        WebShare.setPrivacyUpdateEnabled(false);
        WebShare.setPublishHost(null);
        server = Pages.serve(folder.getRoot(), requests);
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppEngine.get().setAppConfig(null);
    }

    /**
     * The server maps the request path under the folder root, so a request for /update.json gets
     * exactly this text.
     */
    private void answer(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "update.json").toPath(), json.getBytes());
    }

    @Test
    public void anUpdateMakesThePublishedPageTheAppConfig() throws Exception {
        String widget = Pages.url(server) + "/widget/";
        answer("{\"url\":\"" + widget + "index.html\"}");
        WebShare.setPrivacyUpdateEnabled(true);
        WebShare.setPublishHost(Pages.url(server));
        SuperWebview view = Pages.started(null);
        // The update is fetched off the main thread, so this polls and idles the looper until the
        // page moves away from the bundled index.
        Pages.await(() -> !INDEX.equals(Pages.loaded(view)));
        assertEquals(widget + "index.html", Pages.loaded(view));
        assertEquals(widget + "index.html", view.getDefaultStartUrl());

        // While external storage is mounted, a start with a bundled widget page is mapped onto the
        // published widget base; once storage is removed, the same start stays on the asset URL.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view.start("file:///android_asset/widget/b.html");
        assertEquals(widget + "b.html", Pages.loaded(view));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        view.start("file:///android_asset/widget/b.html");
        assertEquals("file:///android_asset/widget/b.html", Pages.loaded(view));
    }

    @Test
    public void noUpdateWithoutSettingsOrUrl() throws Exception {
        // Host set but updates off, then updates on but no host: neither start may send a request.
        answer("{\"url\":\"" + Pages.url(server) + "/widget/index.html\"}");
        WebShare.setPublishHost(Pages.url(server));
        Pages.started(null);
        WebShare.setPrivacyUpdateEnabled(true);
        WebShare.setPublishHost(null);
        startupDone().set(null, false);
        Pages.started(null);
        assertEquals(0, requests.get());

        // An answer without a url: one request is made, but the view must keep the bundled page
        // and no app config is set.
        answer("{\"version\":2}");
        WebShare.setPublishHost(Pages.url(server));
        startupDone().set(null, false);
        SuperWebview view = Pages.started(null);
        Pages.await(() -> requests.get() == 1);
        // The sleep and idle give any late work from the fetch time to land before the assertions
        // check that nothing changed.
        Thread.sleep(300);
        Pages.idle();
        assertEquals(INDEX, Pages.loaded(view));
        assertNull(AppEngine.get().getAppConfig());
    }

    @Test
    public void noBootWhenTheClientIsNotAccepted() throws Exception {
        // A view that is never attached and refuses the client still loads the index, but the boot
        // flag stays false.
        SuperWebview view = new SuperWebview(Pages.activity(), null);
        view.setAcceptClient(false);
        view.start();
        assertEquals(INDEX, Pages.loaded(view));
        assertFalse((Boolean) startupDone().get(null));
    }
}
