/*
 * Receives header and footer refresh requests, such as those raised by UzFrame swipes.
 */
package com.uzmap.pkg.openapi;

public interface PullRefreshListener {

    void onHeaderRefresh();

    void onFooterRefresh();
}
