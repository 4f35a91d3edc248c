package com.uzmap.pkg.uzcore.uzmodule;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per protocol one script. An in-page script runs in every page when it finishes loading; any
 * other runs in a page that navigates to a url of its protocol, in place of that navigation.
 */
public final class ThirdManager {

    private static final ConcurrentHashMap<String, String> IN_PAGE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, String> ON_NAVIGATE = new ConcurrentHashMap<>();

    /**
     * A second script for the same protocol and kind replaces the first.
     */
    public static void appendJS(String protocol, String js, boolean inPage) {
        (inPage ? IN_PAGE : ON_NAVIGATE).put(protocol, js);
    }

    public static Collection<String> getPageScripts() {
        return IN_PAGE.values();
    }

    /**
     * The script registered for the protocol of this url, or null.
     */
    public static String getNavigationScript(String url) {
        int colon = url.indexOf(':');
        return colon > 0 ? ON_NAVIGATE.get(url.substring(0, colon)) : null;
    }
}
