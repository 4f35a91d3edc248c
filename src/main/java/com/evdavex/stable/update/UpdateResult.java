/*
 * Immutable holder of the page URL returned by the update check.
 */
package com.evdavex.stable.update;

/**
 * 更新接口返回的页面地址
 */
public class UpdateResult {

	public final String url;

	public UpdateResult(String url) {
		this.url = url;
	}
}
