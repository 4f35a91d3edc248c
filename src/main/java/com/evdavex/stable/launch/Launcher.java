/*
 * Boot task that can fetch a replacement page address before it reports startup as finished. When
 * the 'privacyUpdateEnabled' setting is true and 'publish_host' is non-empty, it reads
 * host/update.json on a background thread and takes its 'url' field. On the main thread it
 * installs that URL in AppEngine as an external page configuration. It then calls
 * onSmartUpdateFinish with the result, or with null.
 */
package com.evdavex.stable.launch;

import android.app.Activity;

import com.evdavex.stable.boot.Async;
import com.evdavex.stable.boot.BootTask;
import com.evdavex.stable.config.Config;
import com.evdavex.stable.config.WidgetConfig;
import com.evdavex.stable.engine.AppEngine;
import com.evdavex.stable.json.JsonParser;
import com.evdavex.stable.update.UpdateResult;
import com.evdavex.stable.utils.FileUtils;
import com.evdavex.stable.utils.StringUtils;

/**
 * 启动任务：开启更新监听并设置了更新接口时，后台读取 <publish_host>/update.json，
 * 返回的 url 成为外部应用配置
 */
public class Launcher implements BootTask {

	public interface Callback {
		boolean requestFinishApp(boolean restartIfNeeded);

		boolean requestRebootApp();

		boolean isFromNativeSDK();

		void onSmartUpdateFinish(boolean mainInited, UpdateResult result);

		Activity getActivity();
	}

	private final Callback callback;

	public Launcher(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		final String host = Config.getInstance().getString("publish_host");
		// A missing or false flag, or a missing host, skips the fetch and reports finish at once
		// on the caller's thread.
		if (!Config.getInstance().getBoolean("privacyUpdateEnabled") || StringUtils.isEmpty(host)) {
			callback.onSmartUpdateFinish(true, null);
			return;
		}
		Async.run(new Async.Task<UpdateResult>() {

			@Override
			public UpdateResult doInBackground() {
				// A failed read gives null text, which JsonParser turns into an empty object, so a
				// read error or a missing or empty url all end as a null result.
				String url = JsonParser.parse(FileUtils.read(host + "/update.json")).optString("url", null);
				return StringUtils.isEmpty(url) ? null : new UpdateResult(url);
			}

			@Override
			public void onResult(UpdateResult result) {
				if (result != null) {
					WidgetConfig config = WidgetConfig.create(result.url, null);
					config.external = true;
					AppEngine.get().setAppConfig(config);
				}
				callback.onSmartUpdateFinish(true, result);
			}
		});
	}
}
