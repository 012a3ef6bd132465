package com.zenbero.android.mconnectv3.common;

import android.content.Context;

/** Crash reports for services and receivers, which have no BaseActivity to install a handler. */
public class ServiceExceptionHandler {

	/** Installs the app's McExceptionHandler unless one is installed already. */
	public static void setHandler(Context context) {
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof McExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new McExceptionHandler(context.getApplicationContext()));
		}
	}
}
