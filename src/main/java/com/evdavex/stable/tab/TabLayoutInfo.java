/*
 * Parses tab settings from JSON text. enabled becomes true only when a 'tabLayout' object exists,
 * and each entry of its 'frames' array adds a Frame with a name, url and text.
 */
package com.evdavex.stable.tab;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * {"tabLayout":{"hidden":..., "frames":[{"name":..., "url":..., "text":...}]}}
 */
public class TabLayoutInfo {

	public static class Frame {
		public String name;
		public String url;
		public String text;
	}

	public boolean enabled;
	public boolean hidden;
	public final List<Frame> frames = new ArrayList<>();

	/**
	 * @param json  打开参数
	 * @param owner 保留，未使用
	 */
	public TabLayoutInfo(String json, Object owner) {
		JSONObject tab = com.evdavex.stable.json.JsonParser.parse(json).optJSONObject("tabLayout");
		if (tab == null)
			return;
		enabled = true;
		hidden = tab.optBoolean("hidden");
		JSONArray list = tab.optJSONArray("frames");
		// A missing 'frames' array leaves the list empty, and missing fields read as empty
		// strings.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Frame frame = new Frame();
			frame.name = item.optString("name");
			frame.url = item.optString("url");
			frame.text = item.optString("text");
			frames.add(frame);
		}
	}
}
