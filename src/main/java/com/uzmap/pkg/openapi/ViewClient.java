/*
 * Relays callbacks to the host's API and Chrome listeners, skipping each call while its listener
 * is unset or after destroy. It acts on the Activity found by walking the view's context. A
 * received title goes to the Chrome listener if one is set, and in inner mode it also becomes the
 * Activity title. setImmerseState toggles the window's translucent status bar flag.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.view.WindowManager;

import com.evdavex.stable.context.ContextUtils;

/**
 * Forwards the engine's callbacks to the host's listeners, and sets the host activity's title
 * and status bar.
 */
public class ViewClient {

    private final SuperWebview view;
    private APIListener apiListener;
    private ChromeListener chromeListener;
    private boolean innerMode;

    public ViewClient(SuperWebview view) {
        this.view = view;
    }

    public void setApiClient(APIListener apiListener) {
        this.apiListener = apiListener;
    }

    public void setChromeListener(ChromeListener chromeListener) {
        this.chromeListener = chromeListener;
    }

    /**
     * Sets or clears the activity window's translucent status bar.
     */
    public void setImmerseState(boolean immerse) {
        Activity activity = ContextUtils.getActivity(view.getContext());
        // Outside an Activity context there is no window to change, so the call does nothing.
        if (activity == null) {
            return;
        }
        if (immerse) {
            // FLAG_TRANSLUCENT_STATUS lets the window content draw beneath the status bar.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * In inner mode page titles also become the activity's title.
     */
    public void setInnerMode(boolean innerMode) {
        this.innerMode = innerMode;
    }

    public void setTitle(String title) {
        Activity activity = ContextUtils.getActivity(view.getContext());
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Drops both listeners so that later callbacks are ignored; inner mode and the view reference
     * stay unchanged.
     */
    public void destroy() {
        apiListener = null;
        chromeListener = null;
    }

    public void onInitialized() {
        if (apiListener != null) {
            apiListener.onInitialized();
        }
    }

    public void onMessage(String name, Object value) {
        if (apiListener != null) {
            apiListener.onMessage(name, value);
        }
    }

    public void onReceivedTitle(String title) {
        if (chromeListener != null) {
            chromeListener.onReceivedTitle(title);
        }
        if (innerMode) {
            setTitle(title);
        }
    }

    public void onConsoleMessage(int level, String message) {
        if (chromeListener != null) {
            chromeListener.onConsoleMessage(level, message);
        }
    }
}
