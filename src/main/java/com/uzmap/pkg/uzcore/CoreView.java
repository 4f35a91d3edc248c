/*
 * Wraps one UzWindow whose frames each hold an ApiView, and fans lifecycle and host notifications
 * out to those pages. prepare must run before start or any other call that reads window, since
 * window stays null until then. Notifications become DOM CustomEvents built by sendEvent and
 * evaluated in every frame. Navigation, back handling and key claims use only the current frame.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.FrameLayout;

import com.evdavex.stable.config.WidgetConfig;
import com.evdavex.stable.frame.UzFrame;
import com.evdavex.stable.frame.UzWindow;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.message.EventMessage;
import com.evdavex.stable.message.ScriptMessage;
import com.evdavex.stable.prepare.ConfigProcessor;
import com.evdavex.stable.tab.TabLayoutInfo;
import com.evdavex.stable.update.UpdateResult;
import com.uzmap.pkg.openapi.ViewClient;

import org.json.JSONObject;

/**
 * Holds one window, built by prepare from the config: one frame, or one frame per tab of the
 * config's tab layout. start loads the config's url, or each tab frame's url.
 */
public class CoreView extends FrameLayout {

    private WidgetConfig config;
    private ViewClient viewClient;
    private UzWindow window;
    private TabLayoutInfo tabs;
    private boolean primary;
    private int mode;

    public CoreView(Context context, WidgetConfig config) {
        super(context);
        this.config = config;
    }

    public void setViewClient(ViewClient viewClient) {
        this.viewClient = viewClient;
    }

    public void prepare() {
        // tabs is read only here, so a config applied later changes the single-frame url that
        // start loads but not the tab layout.
        tabs = config.getTabLayoutInfo();
        window = new UzWindow(getContext(), tabs);
        addView(window, LayoutParamsFactory.create());
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The config for the next start, its relative url resolved.
     */
    public void applyConfig(WidgetConfig config) {
        ConfigProcessor.process(config);
        this.config = config;
    }

    public void start() {
        if (tabs == null || !tabs.enabled) {
            window.getCurrentFrame().getApiView().loadUrl(config.getUrl());
            return;
        }
        // Frame i of the window gets the url of tab i, so the window must hold at least as many
        // frames as the tab list.
        for (int i = 0; i < tabs.frames.size(); i++) {
            window.getFrames().get(i).getApiView().loadUrl(tabs.frames.get(i).url);
        }
    }

    public UzWindow getCurrentWindow() {
        return window;
    }

    private ApiView getCurrentApiView() {
        return window.getCurrentFrame().getApiView();
    }

    /**
     * Runs in the frame named frameName, else the frame showing url, else the current frame.
     */
    public void evaluateScript(ScriptMessage msg) {
        UzFrame target = window.getCurrentFrame();
        for (UzFrame frame : window.getFrames()) {
            // A set frameName decides alone and url is then ignored; the loop does not stop at a
            // match, so when several frames match the last one wins.
            if (msg.frameName != null ? msg.frameName.equals(frame.getName())
                    : msg.url != null && msg.url.equals(frame.getApiView().getUrl())) {
                target = frame;
            }
        }
        target.getApiView().evaluateJavascript(msg.script, msg.callback);
    }

    /**
     * Every page gets window.dispatchEvent(new CustomEvent(name, {detail: extra})).
     */
    public void sendEvent(EventMessage msg) {
        // A String extra becomes a quoted JSON string; anything else is inserted in its string
        // form, so a JSONObject {"from":"example"} gives detail: {"from":"example"} and a null
        // extra gives detail: null.
        Object detail = msg.extra instanceof String ? JSONObject.quote((String) msg.extra) : msg.extra;
        String js = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(msg.name) + ", {detail: " + detail + "}));";
        for (UzFrame frame : window.getFrames()) {
            frame.getApiView().evaluateJavascript(js, null);
        }
    }

    public boolean shouldOverrideKey(KeyDispatcher.Key key) {
        // Only the page in the current frame decides whether a key is claimed.
        return getCurrentApiView().claims(key);
    }

    /**
     * Sends the pages the event "key" + the key's name, e.g. "keyback".
     */
    public void handleKey(KeyDispatcher.Key key, boolean longPress) {
        sendEvent(new EventMessage("key" + key.name().toLowerCase(), null));
    }

    public boolean goBack() {
        // False when the current page has no history, leaving the caller to handle back itself.
        if (!canGoBack()) {
            return false;
        }
        getCurrentApiView().goBack();
        return true;
    }

    public boolean canGoBack() {
        return getCurrentApiView().canGoBack();
    }

    public void onSmartUpdateFinish(boolean mainInited, UpdateResult result) {
        if (result != null && result.url != null) {
            getCurrentApiView().loadUrl(result.url);
        }
    }

    public void onActivated(boolean activated) {
        sendEvent(new EventMessage("resume", null));
    }

    public void onHibernate(boolean hibernate) {
        sendEvent(new EventMessage("pause", null));
    }

    public void onNetworkChanged(boolean connected, String type) {
        // The network type travels as the detail, e.g. losing a connection of type wifi sends an
        // offline event whose detail is the string wifi.
        sendEvent(new EventMessage(connected ? "online" : "offline", type));
    }

    public void onShown() {
        sendEvent(new EventMessage("viewappear", null));
    }

    public void onHidden() {
        sendEvent(new EventMessage("viewdisappear", null));
    }

    public void onPause() {
        for (UzFrame frame : window.getFrames()) {
            frame.getApiView().onPause();
        }
    }

    public void onResume() {
        for (UzFrame frame : window.getFrames()) {
            frame.getApiView().onResume();
        }
    }

    public void destroy() {
        // Each page is destroyed before the views are removed; the pages cannot be used after
        // this.
        for (UzFrame frame : window.getFrames()) {
            frame.getApiView().destroy();
        }
        removeAllViews();
    }
}
