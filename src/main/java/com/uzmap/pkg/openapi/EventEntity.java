/*
 * Plain holder that pairs an event name with JSON extra data.
 */
package com.uzmap.pkg.openapi;

import org.json.JSONObject;

public class EventEntity {

    public String name;
    public JSONObject extra;

    public EventEntity(String name, JSONObject extra) {
        this.name = name;
        this.extra = extra;
    }
}
