package com.zenbero.android.mconnectv3.common;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.util.McUtils;

/**
 * Saves a crash report (McUtils.saveCrashReport) for an uncaught exception, then hands it to the
 * handler that was the default before the app's own, so the process ends as usual.
 */
public class McExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public McExceptionHandler(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a screen replaces the app's handler on each start: keep chaining to the system's one
		this.previous = current instanceof McExceptionHandler ? ((McExceptionHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		McUtils.saveCrashReport(context, ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
