/*
 * Singleton registry of Html5EventListener lists keyed weakly by Context, so an entry can be
 * dropped once its context is otherwise unreachable. Every operation first fetches or creates the
 * context's list under the instance lock. dispatch then calls onReceive on each listener whose
 * name equals the event name, in registration order.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

import com.evdavex.stable.utils.SafeList;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Html5 event listeners per context.
 */
public final class APIEventCenter {

    private static final APIEventCenter INSTANCE = new APIEventCenter();
    private final Map<Context, SafeList<Html5EventListener>> listeners = new WeakHashMap<>();

    public static APIEventCenter get() {
        return INSTANCE;
    }

    private synchronized SafeList<Html5EventListener> of(Context context) {
        SafeList<Html5EventListener> list = listeners.get(context);
        if (list == null) {
            list = new SafeList<>();
            listeners.put(context, list);
        }
        return list;
    }

    public void addHtml5EventListener(Context context, Html5EventListener listener) {
        of(context).add(listener);
    }

    public void removeHtml5EventListener(Context context, Html5EventListener listener) {
        of(context).remove(listener);
    }

    public void removeAllHtml5EventListener(Context context) {
        of(context).clear();
    }

    /**
     * Calls the listeners of this context that hear this name.
     */
    public void dispatch(Context context, String name, Object extra) {
        // The copy-on-write list lets a listener add or remove listeners during dispatch without
        // disturbing this loop.
        for (Html5EventListener listener : of(context)) {
            if (listener.getName().equals(name)) {
                listener.onReceive(extra);
            }
        }
    }
}
