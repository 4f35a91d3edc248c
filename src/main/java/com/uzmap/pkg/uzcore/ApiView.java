/*
 * Builds the engine's WebView with JavaScript on and wires its clients to shared registries. Each
 * resource request is wrapped as a WebShare request and answered there. A navigation whose
 * protocol has a registered script runs that script instead, and each finished load runs the
 * in-page scripts. Page-facing callbacks go through the AppManager of the view's context, and keys
 * a page claims are held here for CoreView to query.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.res.ResourceRegistry;
import com.evdavex.stable.util.LoadListener;
import com.evdavex.stable.utils.StringUtils;
import com.evdavex.stable.web.UserAgent;
import com.evdavex.stable.webkit.UserAgents;
import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.openapi.ViewClient;
import com.uzmap.pkg.uzcore.uzmodule.ThirdManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's page view. Requests go through WebShare, protocol scripts through ThirdManager,
 * titles and console messages to the ViewClient, file chooser and permission requests to the
 * AppManager. Pages reach the engine through the JavaScript interface "api".
 */
public class ApiView extends WebView {

    /** Log priorities for ConsoleMessage.MessageLevel: TIP, LOG, WARNING, ERROR, DEBUG. */
    private static final int[] LEVELS = {2, 4, 5, 6, 3};

    private final AppManager manager;
    /**
     * Written from the JavaScript bridge thread and read from the UI thread through claims, hence
     * a copy-on-write set; claiming a key twice keeps one entry.
     */
    private final Set<KeyDispatcher.Key> claimedKeys = new CopyOnWriteArraySet<>();

    public ApiView(Context context) {
        super(context);
        manager = AppManager.from(context);
        getSettings().setJavaScriptEnabled(true);
        if (!StringUtils.isEmpty(UserAgent.get())) {
            UserAgents.append(this, UserAgent.get());
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The Ajax flag is set only when the X-Requested-With header is exactly
                // XMLHttpRequest; a null response from WebShare lets the WebView load the url
                // itself.
                return WebShare.shouldInterceptRequest(view, WebShare.makeRESRequest(view, request.getUrl().toString(),
                        request.isForMainFrame(), "XMLHttpRequest".equals(request.getRequestHeaders().get("X-Requested-With")),
                        request.getMethod(), request.getRequestHeaders()));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String js = ThirdManager.getNavigationScript(request.getUrl().toString());
                if (js == null) {
                    return false;
                }
                view.evaluateJavascript(js, null);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Read again after each finished load, so a script registered later applies from
                // the next page load on.
                for (String js : ThirdManager.getPageScripts()) {
                    view.evaluateJavascript(js, null);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ViewClient client = manager.getViewClient();
                if (client != null) {
                    client.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                // The message level's ordinal indexes LEVELS, so the array must follow the enum's
                // declaration order; returning true keeps the WebView from handling the message
                // itself.
                manager.log(LEVELS[msg.messageLevel().ordinal()], msg.message());
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return manager.showFileChooser(callback, params);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                manager.requestPermissions(request);
            }
        });
        addJavascriptInterface(new Api(), "api");
        ResourceRegistry.register(this);
    }

    public void loadUrl(String url, LoadListener listener) {
        loadUrl(url);
    }

    public void setSupportZoom(boolean enabled) {
        getSettings().setSupportZoom(enabled);
    }

    /**
     * Whether the page has claimed this key.
     */
    public boolean claims(KeyDispatcher.Key key) {
        return claimedKeys.contains(key);
    }

    /**
     * The object pages see as "api".
     */
    public final class Api {

        @JavascriptInterface
        public void sendEvent(final String name, final String extra) {
            // JavaScript interface calls arrive on a WebView background thread, so the dispatch is
            // posted to the main looper and runs after this call returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    APIEventCenter.get().dispatch(getContext(), name, extra);
                }
            });
        }

        @JavascriptInterface
        public String pageParam() {
            return manager.getPageParam();
        }

        /**
         * Claims (true) or frees (false) a key by its name, e.g. "back".
         */
        @JavascriptInterface
        public void setKeyOverride(String key, boolean override) {
            // The name is upper-cased before lookup, so back gives Key.BACK; a name with no
            // matching Key makes valueOf throw IllegalArgumentException, and a null name throws
            // NullPointerException.
            KeyDispatcher.Key k = KeyDispatcher.Key.valueOf(key.toUpperCase());
            if (override) {
                claimedKeys.add(k);
            } else {
                claimedKeys.remove(k);
            }
        }
    }
}
