package com.uzmap.pkg.openapi;

public interface ChromeListener {

    /**
     * ViewClient calls this before it sets the activity title in inner mode.
     */
    void onReceivedTitle(String title);

    /**
     * @param level an android.util.Log priority
     */
    void onConsoleMessage(int level, String message);
}
