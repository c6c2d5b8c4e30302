package com.privavik.eclipse.core;

import org.eclipse.core.runtime.Platform;

/**
 * Trace output of the launch helpers, written to standard output when the platform runs in
 * debug mode. Levels: 1 configuration, 3 severe (printed with the stack trace), 5 finest.
 */
public final class Trace {

	public static final int CONFIG = 1;
	public static final int SEVERE = 3;
	public static final int FINEST = 5;

	private Trace() {
	}

	public static void trace(int level, String message) {
		trace(level, message, null);
	}

	public static void trace(int level, String message, Throwable t) {
		if (!Platform.inDebugMode()) {
			return;
		}
		System.out.println(PrivavikPlugin.PLUGIN_ID + " [" + level + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}
}
