/*
 * Parses JSON object text without throwing: any failure, such as '[1]' or plain text, yields an
 * empty JsonData.
 */
package com.evdavex.stable.json;

import com.evdavex.stable.data.JsonData;

public final class JsonParser {

	/**
	 * 不是JSON对象的文本得到空对象
	 */
	public static JsonData parse(String text) {
		try {
			return new JsonData(text);
		} catch (Exception e) {
			return new JsonData();
		}
	}
}
