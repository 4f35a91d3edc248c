/*
 * Names the keys a page can claim for itself; only back exists.
 */
package com.uzmap.pkg.uzcore;

public final class KeyDispatcher {

    public enum Key {
        BACK
    }
}
