/*
 * Runs a task's doInBackground on a new thread and posts the result to the main looper, where
 * onResult is called.
 */
package com.evdavex.stable.boot;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台线程执行 doInBackground，主线程回调 onResult
 */
public final class Async {

	public interface Task<T> {
		T doInBackground();

		void onResult(T result);
	}

	public static <T> void run(final Task<T> task) {
		// The handler is created before the thread starts and is bound to the main looper,
		// whichever thread calls run.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final T result = task.doInBackground();
				main.post(new Runnable() {

					@Override
					public void run() {
						task.onResult(result);
					}
				});
			}
		}).start();
	}
}
