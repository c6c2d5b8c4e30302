/*
 * Holds one process-wide IDebugEventHandler set through setDefault; getDefault returns null until
 * a handler has been set.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.engine.api.IDebugEventHandler;

public class DebugEventHandler {

	private static IDebugEventHandler defaultDebugHandler;

	public static void setDefault(IDebugEventHandler debugHandler) {
		defaultDebugHandler = debugHandler;
	}

	public static IDebugEventHandler getDefault() {
		return defaultDebugHandler;
	}

}
