/*
 * Installs one process-wide uncaught-exception handler that logs each crash via Tracker.debug
 * under "Crash", then passes it to the handler that was installed when hook ran.
 */
package com.valdadex.plugin.utils;

import android.content.Context;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static ExceptionHandler INSTANCE;

	static {
		INSTANCE = new ExceptionHandler();
	}

	private Thread.UncaughtExceptionHandler defaultHandler;

	private ExceptionHandler() {
	}
	
	public static void hook(Context context) {
		INSTANCE.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Tracker.debug("Crash", ex);
				
        defaultHandler.uncaughtException(thread, ex);
    }
}
