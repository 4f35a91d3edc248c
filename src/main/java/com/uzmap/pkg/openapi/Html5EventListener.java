package com.uzmap.pkg.openapi;

/**
 * Hears one event name sent by pages through api.sendEvent.
 */
public abstract class Html5EventListener {

    private final String name;

    /**
     * The name is fixed at construction; APIEventCenter matches it exactly on dispatch.
     */
    public Html5EventListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void onReceive(Object extra);
}
