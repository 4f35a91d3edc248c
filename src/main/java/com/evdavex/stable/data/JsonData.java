/*
 * A JSONObject subclass offering only the empty and the JSON-text constructors.
 */
package com.evdavex.stable.data;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData extends JSONObject {

	public JsonData() {
	}

	public JsonData(String json) throws JSONException {
		super(json);
	}
}
