/*
 * Host callback for initialization and for named messages with a value.
 */
package com.uzmap.pkg.openapi;

public interface APIListener {

    void onInitialized();

    void onMessage(String name, Object value);
}
