/*
 * Android FrameLayout that hosts a CoreView engine view and gives a host app a WebView-like API,
 * sending most calls to the WebView of the current window's current frame. A load goes through
 * start or loadUrl. The URL becomes a WidgetConfig, initialize builds the CoreView on first use or
 * reapplies the config later, and realStart starts it and launches the app engine once per
 * process. Many methods first call checkWithNullUrlInitialized so that a CoreView exists, built
 * from the default start URL, and they log a warning instead of acting when no WebView is current.
 * Tab layout info and page parameters taken from the open info are kept on the instance and fed
 * into each CoreView that is built. loadUrl calls made before the view is attached wait until
 * attachment, and lifecycle, permission, activity-result and key events are passed on to the
 * CoreView or the AppManager.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.config.WidgetConfig;
import com.evdavex.stable.context.ContextUtils;
import com.evdavex.stable.data.JsonData;
import com.evdavex.stable.data.ProxyInfo;
import com.evdavex.stable.engine.AppEngine;
import com.evdavex.stable.engine.EngineUtils;
import com.evdavex.stable.frame.UzFrame;
import com.evdavex.stable.frame.UzWindow;
import com.evdavex.stable.json.JsonParser;
import com.evdavex.stable.launch.Launcher;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.message.EventMessage;
import com.evdavex.stable.message.ScriptMessage;
import com.evdavex.stable.prepare.ConfigProcessor;
import com.evdavex.stable.res.ResourceRegistry;
import com.evdavex.stable.tab.TabLayoutInfo;
import com.evdavex.stable.update.UpdateResult;
import com.evdavex.stable.util.LoadListener;
import com.evdavex.stable.util.UrlNormalizer;
import com.evdavex.stable.util.UrlSchemes;
import com.evdavex.stable.utils.StringUtils;
import com.evdavex.stable.webkit.UserAgents;
import com.uzmap.pkg.uzcore.ApiView;
import com.uzmap.pkg.uzcore.AppManager;
import com.uzmap.pkg.uzcore.CoreView;
import com.uzmap.pkg.uzcore.KeyDispatcher;

import java.util.HashMap;

import org.json.JSONObject;

public final class SuperWebview extends FrameLayout {

    /**
     * Engine view that is currently this layout's child. It is null before the first initialize
     * and after destroy, and every getCur* lookup starts here.
     */
    private CoreView uzCoreView;
    /**
     * Obtained from the context in the constructor. It receives the view client, page parameters,
     * logs, and the activity and permission results passed on to it.
     */
    private AppManager manager;

    /**
     * Last URL given to start or loadUrl. getUrl returns it when no API view is current.
     */
    private String startUrl;
    /**
     * URL from a loadUrl call made before attachment. A later call before attachment overwrites
     * it, so only the latest one is loaded.
     */
    private String pendingUrl;
    /**
     * Tab layout info attached to every config in createSuperView. It is set only when the open
     * info was a TabLayoutInfo, or parsed as enabled and not hidden.
     */
    private TabLayoutInfo openInfo;
    private Object pageParam;

    /**
     * Static, so all instances in the process share it: only the first instance that reaches
     * startupProcess boots the launcher.
     */
    private static boolean startupDone;
    /**
     * Set once the first CoreView has been built. From then on initialize reapplies configs
     * instead of building a new view.
     */
    private boolean initialized;
    /**
     * When false, realStart starts the CoreView without launching the app engine.
     */
    private boolean acceptClient = true;
    /**
     * Becomes true in onAttachedToWindow and is never reset here. Until it is set, loadUrl holds
     * the URL back.
     */
    private boolean attachedToWindow;
    /**
     * Limits the mode-driven rebuild in changeEngineModeIfNeeded to one per instance.
     */
    private boolean engineModeChanged = false;
    /**
     * Stays null until setForceDarkAllowed runs on API 29 or later.
     */
    private Boolean forceDarkAllowed = null;

    /**
     * Created with the field initializers, before the constructor body runs, so it already exists
     * when it is handed to the manager.
     */
    private final ViewClient viewClient = new ViewClient(this);

    /**
     * Passes a null URL to the two-string overload, so the script reaches the four-argument form
     * with a null URL, frame name and callback.
     */
    public final void evaluateJavascript(String script) {
        evaluateJavascript(null, script);
    }

    public void start() {
        start(null);
    }

    /**
     * Despite its name, the first argument is passed on as the script text, with no URL or frame
     * name.
     */
    public final void evaluateJavascript(String sourceID, ValueCallback<String> resultCallback) {
        evaluateJavascript(null, null, sourceID, resultCallback);
    }

    /**
     * Builds a config from the URL, initializes or reconfigures the CoreView, and starts it. A
     * null or empty URL uses getDefaultStartUrl and leaves startUrl unchanged. Otherwise the URL
     * is converted to widget form, and if the result is a widget URL its parsed config is used,
     * taking the proxy parsed from the raw URL when the config has none.
     */
    public void start(String url) {
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " start: " + url);
        }
        // The reserved sync URL is handled before any initialization, so it neither builds a view
        // nor changes startUrl.
        if (doSpecialScheme(url)) {
            return;
        }
        String defltUrl = getDefaultStartUrl();
        WidgetConfig config;
        if (TextUtils.isEmpty(url)) {
            config = WidgetConfig.create(defltUrl,null);
        } else {
            ProxyInfo proxy = ProxyInfo.parse(url);
            String wgtUrl = EngineUtils.toWidgetUrl(url);
            if (UrlSchemes.isWidgetUrl(wgtUrl)) {
                config = WidgetConfig.parse(wgtUrl);
                // A proxy already present in the widget config wins over the one parsed from the
                // raw URL.
                if (null != config && null != proxy && null == config.proxy) {
                    config.proxy = proxy;
                }
            } else {
                config = null;
            }
            startUrl = url;
            defltUrl = url;
        }
        // Reached for non-widget URLs and when WidgetConfig.parse returns null. The URL is then
        // passed through ifNeededTransUrl first.
        if (null == config) {
            config = WidgetConfig.create(ifNeededTransUrl(defltUrl),null);
        }
        // initialize must run before realStart, because realStart calls uzCoreView.start without a
        // null check.
        initialize(config);
        realStart();
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " final start: " + config.getUrl());
        }
    }

    public final void evaluateJavascript(String url, String js) {
        evaluateJavascript(url, null, js);
    }

    public final void evaluateJavascript(String url, String frameName, String js) {
        evaluateJavascript(url, frameName, js, null);
    }

    /**
     * Wraps the URL, frame name, script and callback in one ScriptMessage for the CoreView. When
     * no CoreView exists yet the call is dropped and the callback is never invoked.
     */
    public final void evaluateJavascript(final String url, String frameName, final String js, final ValueCallback<String> resultCallback) {
        if (null != uzCoreView) {
            ScriptMessage jsObj = new ScriptMessage();
            jsObj.url = url;
            jsObj.frameName = frameName;
            jsObj.script = js;
            jsObj.callback = resultCallback;
            uzCoreView.evaluateScript(jsObj);
        }
    }

    /**
     * Registers the view client with the manager before reading the open info, because
     * tryToTablayoutInfo may build a CoreView right away.
     */
    public SuperWebview(Context context, Object openInfo) {
        super(context);
        this.manager = AppManager.from(context);
        this.manager.setViewClient(viewClient);

        tryToTablayoutInfo(openInfo);
    }

    /**
     * Rebuilds the CoreView when the config asks for webview or light-app mode, at most once per
     * instance; any other mode leaves the current view in place. Light-app mode also sets
     * config.lightApp before the rebuild, so the new view is built with it.
     */
    private void changeEngineModeIfNeeded(WidgetConfig config) {
        if (engineModeChanged) {
            return;
        }
        boolean pWebviewMode = config.isWebviewMode();
        boolean pLightAppMode = config.isLightAppMode();
        if (!pWebviewMode && !pLightAppMode) {
            return;
        }
        if (pLightAppMode) {
            config.lightApp = true;
        }
        createSuperView(config);
        engineModeChanged = true;
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " changeEngineMode " + config.getModeName());
        }
    }

    /**
     * Makes sure a CoreView exists before a call touches it, building one from the default start
     * URL. It does not start that view.
     */
    private void checkWithNullUrlInitialized() {
        if (isInitialized()) {
            return;
        }
        initialize(WidgetConfig.create(getDefaultStartUrl(),null));
    }

    /**
     * Replaces any existing CoreView with a new one built from the config. ConfigProcessor.process
     * runs after the tab layout info is attached and before the CoreView is constructed, so the
     * view receives the processed config. prepare runs before the layout params are set and the
     * view is added.
     */
    private void createSuperView(WidgetConfig config) {
        // The old view is detached and destroyed before its replacement is made, so at most one
        // CoreView is a child here at a time.
        if (null != uzCoreView) {
            removeView(uzCoreView);
            uzCoreView.destroy();
        }
        if (null != openInfo) {
            config.setTabLayoutInfo(openInfo);
        }
        ConfigProcessor.process(config);

        manager.setViewClient(viewClient);
        uzCoreView = new CoreView(getContext(), config);
        uzCoreView.setViewClient(viewClient);
        uzCoreView.prepare();
        FrameLayout.LayoutParams params = LayoutParamsFactory.create();
        uzCoreView.setLayoutParams(params);
        uzCoreView.setPrimary(true);
        uzCoreView.setMode(1);
        addView(uzCoreView);
    }

    // Reserved URL that triggers a data sync instead of loading a page
    private boolean doSpecialScheme(String url) {
        // Exact string comparison, so a query string or a change of case makes this URL load
        // normally.
        if ("http://ops.fun.mipm/sync".equals(url)) {
            manager.sendMessage("data_sync", true);
            return true;
        }
        return false;
    }

    /**
     * Follows CoreView, then current window, then current frame, then API view. A null at any step
     * gives null.
     */
    private ApiView getCurAPIView() {
        UzFrame frame = getCurFrame();
        return frame != null ? frame.getApiView() : null;
    }

    private UzFrame getCurFrame() {
        UzWindow w = getCurWindow();
        if (w != null) {
            return w.getCurrentFrame();
        }
        return null;
    }

    /**
     * Only an API view that really is a WebView is returned. The WebView-only methods below treat
     * any other view the same as a missing one.
     */
    private WebView getCurWebView() {
        ApiView apiView = getCurAPIView();
        return apiView instanceof WebView ? (WebView) apiView : null;
    }

    private UzWindow getCurWindow() {
        return uzCoreView != null ? uzCoreView.getCurrentWindow() : null;
    }

    private String ifNeededTransUrl(String url) {
        if (null != url && ! FileSystem.isLocked()) {
            WidgetConfig appConfig = AppEngine.get().getAppConfig();
            if (appConfig != null && appConfig.external) {
                String widgetPart = "file:///android_asset/widget/";
                String assetsIfNeeded = "widget/";
                if (!url.startsWith(widgetPart)) {
                    return url;
                }
                int indexWidgetPart = url.indexOf(assetsIfNeeded);
                String pathUri = url.substring(indexWidgetPart);
                String configUrl = appConfig.getUrl();
                int indexWidget = configUrl.indexOf(assetsIfNeeded);
                // A config URL that has no 'widget/' segment, or that begins with it, leaves the
                // asset URL as it was.
                if (0 < indexWidget) {
                    url = configUrl.substring(0, indexWidget) + pathUri;
                }
            }
        }
        return url;
    }

    /**
     * The first call builds the CoreView and notifies the manager. Later calls may rebuild once
     * for a mode change and then apply the config to whichever view is current.
     */
    private void initialize(WidgetConfig config) {
        if (initialized) {
            changeEngineModeIfNeeded(config);
            uzCoreView.applyConfig(config);
        } else {
            createSuperView(config);
            initialized = true;
            manager.onInitialized();
        }
    }

    /**
     * Writes to both the local logger and the manager's log at debug level.
     */
    private final void logTo(String txt) {
        Logger.debug(txt);
        if (null != manager) {
            manager.log(Log.DEBUG, txt);
        }
    }

    /**
     * Turns a URL into what the current API view should load, or returns null when it has started
     * a load itself. A widget URL in webview mode leads to start() with the default URL. Other
     * widget URLs that have a base URL become the base URL plus the URL's sub path. An http URL
     * goes through start(url). Empty URLs, other schemes, and widget URLs without a base URL are
     * returned as given.
     */
    private String makeRealUrlAndSuperViewIfNeeded(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (UrlSchemes.isWidgetUrl(url)) {
            WidgetConfig config = WidgetConfig.parse(UrlNormalizer.normalize(url));
            if (config.isWebviewMode()) {
                changeEngineModeIfNeeded(config);
                start();
                return null;
            } else {
                String u = config.getBaseUrl();
                if (u != null) {
                    changeEngineModeIfNeeded(config);
                    String subPage = EngineUtils.getSubPath(url);
                    return u + subPage;
                }
            }

        } else if (UrlSchemes.isHttpUrl(url)) {
            changeEngineModeIfNeeded(WidgetConfig.create(url,null));
            start(url);
            return null;
        }
        return url;
    }

    /**
     * Starts the CoreView and then, unless acceptClient was cleared, the once-per-process engine
     * launch.
     */
    private void realStart() {
        uzCoreView.start();
        if (acceptClient) {
            startupProcess();
        }
    }

    /**
     * False when there is no CoreView.
     */
    private boolean shouldOverrideKeyPress(KeyDispatcher.Key type) {
        return null != uzCoreView && uzCoreView.shouldOverrideKey(type);
    }
    /**
     * 只允许调用一次
     */
    private final void startupProcess() {
        // The static flag is set before the launcher is built, so a repeated call made during the
        // launch returns here.
        if (startupDone) return;

        startupDone = true;

        // The launcher callback refuses finish and reboot requests, reports a native SDK host, and
        // gets the activity from this view's context. It passes smart-update results to whatever
        // CoreView exists when the update finishes.
        Launcher launcher = new Launcher(new Launcher.Callback() {

            @Override
            public boolean requestFinishApp(boolean restartIfNeeded) {
                return false;
            }

            @Override
            public boolean requestRebootApp() {
                return false;
            }

            @Override
            public boolean isFromNativeSDK() {
                return true;
            }

            @Override
            public void onSmartUpdateFinish(boolean mainInited, UpdateResult result) {
                if (uzCoreView != null) {
                    uzCoreView.onSmartUpdateFinish(mainInited, result);
                }
            }

            @Override
            public Activity getActivity() {
                return ContextUtils.getActivity(SuperWebview.this.getContext());
            }
        });
        // The boot task is registered before launch, so the engine uses this callback.
        AppEngine.get().setBootTask(launcher);
        AppEngine.get().launch();
    }

    /**
     * Stores a page parameter taken from the open info's string form: its pageParam value, else
     * its appParam value, else the whole string. The manager receives the chosen value's string
     * form.
     */
    private void tryToSetPageParam(Object openInfo) {
        if (openInfo == null)
            return;

        String jsonString = openInfo.toString();
        Object jsonObj = jsonString;

        // 尝试获取页面参数
        JsonData json = JsonParser.parse(jsonString);
        Object pageParam = json.opt("pageParam");
        if (pageParam == null)
            pageParam = json.opt("appParam");

        if (pageParam != null) {
            jsonObj = pageParam;
        }

        this.pageParam = jsonObj;
        manager.setPageParam(jsonObj != null ? jsonObj.toString() : null);
    }

    /**
     * Returns true when the open info becomes the tab layout. A TabLayoutInfo object is kept as it
     * is, without initializing. Anything else is parsed from its string form and kept only if
     * enabled and not hidden, in which case a CoreView is built with the default URL. Otherwise
     * the tab info is cleared and the open info is used as a page parameter instead.
     */
    private boolean tryToTablayoutInfo(Object openInfo) {
        if (openInfo == null)
            return false;

        if (openInfo instanceof TabLayoutInfo) {
            this.openInfo = (TabLayoutInfo) openInfo;
            return true;
        }
        String jsonString = openInfo.toString();
        TabLayoutInfo info;
        this.openInfo = info = new TabLayoutInfo(jsonString, null);
        if (info.enabled && !info.hidden) {
            checkWithNullUrlInitialized();
            return true;
        } else {
            this.openInfo = null;
        }
        tryToSetPageParam(openInfo);
        return false;
    }

    public final void addHtml5EventListener(Html5EventListener listener) {
        APIEventCenter.get().addHtml5EventListener(getContext(), listener);
    }

    /**
     * Initializes with the default URL first, because the interface can only be added to a WebView
     * that already exists.
     */
    public final void addJavascriptInterface(Object object, String name) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().addJavascriptInterface(object, name);
        } else {
            Logger.warn("SuperWebview addJavascriptInterface method in, but WebView is null.");
        }
    }

    public final void appendUserAgent(String value) {
        checkWithNullUrlInitialized();
        // The current WebView is passed even when it is null. UserAgents receives it either way.
        UserAgents.append(getCurWebView(), value);
    }

    /**
     * No initialization happens here, so before any CoreView exists this and the other history
     * queries return false.
     */
    public final boolean canGoBack() {
        if (getCurWebView() != null) {
            return getCurWebView().canGoBack();
        } else {
            Logger.warn("SuperWebview canGoBack method in, but WebView is null.");
            return false;
        }
    }

    /**
     * Negative n counts back and positive n counts forward through the WebView history.
     */
    public final boolean canGoBackOrForward(int n) {
        if (getCurWebView() != null) {
            return getCurWebView().canGoBackOrForward(n);
        } else {
            Logger.warn("SuperWebview canGoBackOrForward method in, but WebView is null.");
            return false;
        }
    }

    public final boolean canGoForward() {
        if (getCurWebView() != null) {
            return getCurWebView().canGoForward();
        } else {
            Logger.warn("SuperWebview canGoForward method in, but WebView is null.");
            return false;
        }
    }

    /**
     * Like the other WebView setters below, this builds a default CoreView if needed and then only
     * logs when the current API view is not a WebView.
     */
    public final void clearCache(boolean includeDiskFiles) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().clearCache(includeDiskFiles);
        } else {
            Logger.warn("SuperWebview clearCache method in, but WebView is null.");
        }
    }

    public final void clearFormData() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().clearFormData();
        } else {
            Logger.warn("SuperWebview clearFormData method in, but WebView is null.");
        }
    }

    public final void clearHistory() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().clearHistory();
        } else {
            Logger.warn("SuperWebview clearHistory method in, but WebView is null.");
        }

    }

    /**
     * Returns null when no WebView is current.
     */
    public final WebBackForwardList copyBackForwardList() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            return getCurWebView().copyBackForwardList();
        } else {
            Logger.warn("SuperWebview copyBackForwardList method in, but WebView is null.");
            return null;
        }

    }

    /**
     * Detaches and destroys the CoreView, and releases shared resources, only if a CoreView
     * exists. The view client is destroyed on every call.
     */
    public final void destroy() {
        if (null != uzCoreView) {
            removeView(uzCoreView);
            uzCoreView.destroy();
            uzCoreView = null;
            ResourceRegistry.release();
        }
        if (null != viewClient) {
            viewClient.destroy();
        }
    }

    public final View getBrowserView() {
        return getCurWebView();
    }

    /**
     * The app config's URL replaces the packaged asset index whenever an app config is loaded.
     */
    public String getDefaultStartUrl() {
        String defltUrl = "file:///android_asset/widget/index.html";
        WidgetConfig config = AppEngine.get().getAppConfig();
        if (null != config) {
            defltUrl = config.getUrl();
        }
        return defltUrl;
    }

    /**
     * Returns an empty string, not null, when no frame is current.
     */
    public final String getFrameName() {
        return null != getCurFrame() ? getCurFrame().getName() : "";
    }

    /**
     * Returns a one-entry map from the hit-test type to its extra string. It returns null when
     * there is no WebView or no hit-test result.
     */
    public final HashMap<Integer, String> getHitTestResult() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            WebView.HitTestResult result = getCurWebView().getHitTestResult();
            if (null != result) {
                Integer typeValue = result.getType();
                String dataValue = result.getExtra();
                HashMap<Integer, String> retvMap = new HashMap<>();
                retvMap.put(typeValue, dataValue);
                return retvMap;
            }
        } else {
            Logger.warn("SuperWebview getHitTestResult method in, but WebView is null.");
        }
        return null;
    }

    public final String getOriginalUrl() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            return getCurWebView().getOriginalUrl();
        } else {
            Logger.warn("SuperWebview getOriginalUrl method in, but WebView is null.");
            return null;
        }

    }

    public final WebSettings getSettings() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            return getCurWebView().getSettings();
        } else {
            Logger.warn("SuperWebview getSettings method in, but WebView is null.");
            return null;
        }

    }

    /**
     * Works for any API view, not only WebViews. When none exists it falls back to startUrl, the
     * last URL given to start or loadUrl.
     */
    public final String getUrl() {
        checkWithNullUrlInitialized();
        if (getCurAPIView() != null) {
            return getCurAPIView().getUrl();
        } else if (null != startUrl) {
            Logger.warn("SuperWebview getUrl method in, but WebView is null. return mStartUrl. ");
            return startUrl;
        } else {
            Logger.warn("SuperWebview getUrl method in, but WebView is null.");
            return null;
        }

    }

    public final String getUserAgent() {
        checkWithNullUrlInitialized();
        return UserAgents.get(getCurWebView());
    }

    public final ViewGroup getViewGroup() {
        return this;
    }

    public final String getWindowName() {
        return getCurWindow() != null ? getCurWindow().getName() : "";
    }

    public final void goBack() {
        if (getCurWebView() != null) {
            getCurWebView().goBack();
        } else {
            Logger.warn("SuperWebview goBack method in, but WebView is null.");
        }

    }

    public final void goBackOrForward(int steps) {
        if (getCurWebView() != null) {
            getCurWebView().goBackOrForward(steps);
        } else {
            Logger.warn("SuperWebview goBackOrForward method in, but WebView is null.");
        }

    }

    public final void goForward() {

        if (getCurWebView() != null) {
            getCurWebView().goForward();
        } else {
            Logger.warn("SuperWebview goForward method in, but WebView is null.");
        }

    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * True whenever the current API view is not a WebView, even if some API view exists.
     */
    public final boolean isWebClientNull() {
        return (getCurWebView() == null);

    }

    /**
     * Checks for any API view, so it can be false while isWebClientNull is true.
     */
    public final boolean isWebviewNull() {
        return (getCurAPIView() == null);
    }

    public final void loadDataWithBaseURL(String baseUrl,
                                          String data, String mimeType, String encoding, String historyUrl) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            if (Logger.enabled) {
                // The logged text is the loaded data itself, not the base URL.
                logTo("SuperWebview@" + hashCode() + " loadDataWithBaseURL: " + data);
            }
        } else {
            Logger.warn("SuperWebview loadDataWithBaseURL method in, but WebView is null.");
        }
    }

    public final void loadUrl(String url) {
        if (doSpecialScheme(url)) {
            return;
        }
        // The URL waits for onAttachedToWindow, and startUrl is not updated yet.
        if (!attachedToWindow) {
            pendingUrl = url;
            return;
        }
        if (Logger.enabled) {
            Activity ac = ContextUtils.getActivity(getContext());
            logTo("SuperWebview@" + hashCode() + "|" + (ac != null ? ac.hashCode() : "null") + " loadUrl: " + url);
        }
        startUrl = url;

        // With tab layout info present, the url is only recorded as startUrl. realStart runs
        // instead of loading it, after initializing if that has not happened yet.
        if (null != openInfo) {
            if (Logger.enabled) {
                logTo("SuperWebview@" + hashCode() + " loadUrl mTablayoutInfo is not null.");
            }

            checkWithNullUrlInitialized();
            realStart();
            return;
        }
        checkWithNullUrlInitialized();
        if (getCurAPIView() != null) {
            // The rewrite may start the load itself and return null, in which case nothing more is
            // loaded here.
            url = makeRealUrlAndSuperViewIfNeeded(url);
            if (url != null) {
                getCurAPIView().loadUrl(url, (LoadListener) null);
            }
        } else {
            Logger.warn("SuperWebview loadUrl method in, but WebView is null.");
        }

    }

    public final void onActivated() {
        if (uzCoreView != null) {
            uzCoreView.onActivated(true);
        }
    }

    public final boolean onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " onActivityResult: " + requestCode + ", " + resultCode + ", " + EngineUtils.describeIntent(data));
        }
        // Returns whatever the manager reports about handling the result.
        return manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before super and before the posted load, so the later loadUrl passes the attach
        // check instead of waiting again.
        attachedToWindow = true;
        super.onAttachedToWindow();
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " onAttachedToWindow... " + pendingUrl);
        }
        if (pendingUrl != null) {
            // Posting runs the load after attachment completes, on the UI thread. pendingUrl is
            // read when the runnable runs and is cleared after the load.
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(pendingUrl);
                    pendingUrl = null;
                }
            });
        }
    }

    public final void onHibernate() {
        if (uzCoreView != null) {
            uzCoreView.onHibernate(true);
        }
    }

    public final void onNetworkChanged(boolean connected, String newType) {
        if (null != uzCoreView) {
            uzCoreView.onNetworkChanged(connected, newType);
        }
    }

    public final void onPause() {
        if (null != uzCoreView) {
            uzCoreView.onPause();
        }
    }

    public final boolean onRequestPermissionsResult(int requestCode,
                                                    String[] permissions, int[] grantResults) {
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " onRequestPermissionsResult: " + requestCode + ", " + permissions + ", " + grantResults);
        }
        // An empty array is passed for the manager's extra arguments.
        return manager.onRequestPermissionsResult(requestCode, permissions, grantResults, new Object[0]);
    }

    public final void onResume() {
        if (null != uzCoreView) {
            uzCoreView.onResume();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (null == uzCoreView) return;
        // Only GONE and VISIBLE are passed on; INVISIBLE changes are ignored.
        if (View.GONE == visibility) {
            uzCoreView.onHidden();
        } else if (View.VISIBLE == visibility) {
            uzCoreView.onShown();
        }
    }

    public final void postUrl(String url, byte[] postData) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().postUrl(url, postData);
        } else {
            Logger.warn("SuperWebview postUrl method in, but WebView is null.");
        }
    }

    public final void reload() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().reload();
        } else {
            Logger.warn("SuperWebview reload method in, but WebView is null.");
        }

    }

    public final void removeAllHtml5EventListener() {
        APIEventCenter.get().removeAllHtml5EventListener(getContext());
    }

    public final void removeHtml5EventListener(Html5EventListener listener) {
        if (null == listener) return;
        APIEventCenter.get().removeHtml5EventListener(getContext(), listener);
    }

    /**
     * Copies the entity's name and extra into an EventMessage. Without a CoreView the event is
     * dropped.
     */
    public final void sendEvent(EventEntity evt) {
        if (null != uzCoreView) {
            EventMessage e = new EventMessage(null, null);
            e.name = evt.name;
            e.extra = evt.extra;
            uzCoreView.sendEvent(e);
        }
    }

    public final void sendEventToHtml5(String name, JSONObject extra) {
        sendEvent(new EventEntity(name, extra));
    }

    /**
     * Must be set before start or loadUrl reach realStart to keep the engine launch from running.
     */
    public final void setAcceptClient(boolean acceptClient) {
        this.acceptClient = acceptClient;
    }

    public final void setApiListener(APIListener apiListener) {
        viewClient.setApiClient(apiListener);
    }

    public final void setChromeListener(ChromeListener listener) {
        viewClient.setChromeListener(listener);
    }

    @Override
    public final void setForceDarkAllowed(boolean allow) {
        // Below API 29 the call does nothing. Otherwise the value is stored and applied to the
        // WebView if one is current after initialization.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            forceDarkAllowed = allow;
            checkWithNullUrlInitialized();
            if (getCurWebView() != null) {
                getCurWebView().setForceDarkAllowed(forceDarkAllowed);
            }
        }
    }

    public final void setImmerseState(boolean immerseState) {
        viewClient.setImmerseState(immerseState);
    }

    public final void setInnerMode(boolean claimTitleView) {
        viewClient.setInnerMode(claimTitleView);
        if (Logger.enabled) {
            logTo("SuperWebview@" + hashCode() + " setInnerMode: " + claimTitleView);
        }
    }

    /**
     * Handled the same way as open info passed to the constructor, including a possible immediate
     * initialization.
     */
    public final void setOpenInfo(Object tablayoutOpenInfo) {
        tryToTablayoutInfo(tablayoutOpenInfo);
    }

    public final void setPullRefreshListener(PullRefreshListener l) {
        checkWithNullUrlInitialized();
        // With no current frame the listener is not set, and nothing is logged.
        if (getCurFrame() != null) {
            getCurFrame().setPullRefreshListener(l);
        }
    }

    public final void setRefreshFooterEnable(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurFrame() != null) {
            getCurFrame().setRefreshFooterEnable(enabled);
        } else {
            Logger.warn("SuperWebview setRefreshFooterEnable method in, but WebView is null.");
        }
    }

    public final void setRefreshHeaderEnable(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurFrame() != null) {
            getCurFrame().setRefreshHeaderEnable(enabled);
        } else {
            Logger.warn("SuperWebview setRefreshHeaderEnable method in, but WebView is null.");
        }
    }

    public final void setSupportZoom(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurAPIView() != null) {
            getCurAPIView().setSupportZoom(enabled);
        } else {
            Logger.warn("SuperWebview setSupportZoom method in, but WebView is null.");
        }
    }

    public final void setTNSRes(String json) {
        // Stores the JSON through setWebShare under a fixed key.
        setWebShare("yonyou_tns", json);
    }

    public final void setTitle(String title) {
        viewClient.setTitle(title);
    }

    public final void setUserAgent(String value) {
        checkWithNullUrlInitialized();
        UserAgents.set(getCurWebView(), value);
    }

    public final void setWebShare(String key, Object data) {
        // The data goes to WebShare's global storage, not to this instance.
        WebShare.setGlobalData(key, data);
    }

    public final void setWebviewBackgroundColor(int color) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setBackgroundColor(color);
        } else {
            Logger.warn("SuperWebview setBackgroundColor method in, but WebView is null.");
        }
    }

    public final void setWebviewHorizontalScrollBarEnabled(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setHorizontalScrollBarEnabled(enabled);
        } else {
            Logger.warn("SuperWebview setHorizontalScrollBarEnabled method in, but WebView is null.");
        }

    }

    public final void setWebviewOnLongClickListener(OnLongClickListener listener) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setOnLongClickListener(listener);
        } else {
            Logger.warn("SuperWebview setOnLongClickListener method in, but WebView is null.");
        }

    }

    public final void setWebviewOverScrollMode(int mode) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setOverScrollMode(mode);
        } else {
            Logger.warn("SuperWebview setOverScrollMode method in, but WebView is null.");
        }
    }

    public final void setWebviewVerticalScrollBarEnabled(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setVerticalScrollBarEnabled(enabled);
        } else {
            Logger.warn("SuperWebview setVerticalScrollBarEnabled method in, but WebView is null.");
        }
    }

    public final void stopLoading() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().stopLoading();
        } else {
            Logger.warn("SuperWebview stopLoading method in, but WebView is null.");
        }
    }

    /**
     * Handles the back key for the hosted content. If the CoreView claims the key, the key is
     * dispatched to it and true is returned; otherwise the CoreView's own goBack result is
     * returned. Without a CoreView it returns false.
     */
    public boolean windowBack() {
        if (null != uzCoreView) {
            if (shouldOverrideKeyPress(KeyDispatcher.Key.BACK)) {
                uzCoreView.handleKey(KeyDispatcher.Key.BACK,false);
                return true;
            }
            return uzCoreView.goBack();
        }
        return false;
    }

    /**
     * Same checks as windowBack but without acting: a claimed back key counts as being able to go
     * back.
     */
    public boolean windowCanBack() {
        if (null != uzCoreView) {
            if (shouldOverrideKeyPress(KeyDispatcher.Key.BACK)) {
                return true;
            }
            return uzCoreView.canGoBack();
        }
        return false;
    }
}
