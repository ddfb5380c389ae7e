/*
 * Routes work to the main thread through one handler that is bound to the main looper when the
 * class loads.
 */
package com.velberia.wps.showtime.api.web;

import android.os.Handler;
import android.os.Looper;

public class KThreadUtil {
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * 在主线程运行；已在主线程且不要求排队时直接运行
	 */
	public static void runInUiThread(Runnable runnable, boolean post) {
		if (!post && Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sUiHandler.post(runnable);
		}
	}
}
