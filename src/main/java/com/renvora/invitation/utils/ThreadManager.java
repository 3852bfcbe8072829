package com.renvora.invitation.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler of the main thread, for work that must touch views.
 */
public class ThreadManager {

	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
