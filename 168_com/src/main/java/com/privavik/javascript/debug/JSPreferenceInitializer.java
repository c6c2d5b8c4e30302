/*
 * Writes default values for the three break-on preference keys into the default-scope node under
 * the plugin's identifier, all false, so the debugger does not break on errors, exceptions or
 * debugger statements until a user value is stored.
 */
package com.privavik.javascript.debug;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class JSPreferenceInitializer extends AbstractPreferenceInitializer {
	public static final String BREAK_ON_ERROR = "breakOnError"; //$NON-NLS-1$
	public static final String BREAK_ON_EXCEPTION = "breakOnException"; //$NON-NLS-1$
	public static final String BREAK_ON_DEBUGGER_KEYWORD = "breakOnDebuggerKeyword"; //$NON-NLS-1$

	/**
	 * The key strings must match those used when reading these preferences elsewhere.
	 */
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = new DefaultScope().getNode(JSDebugPlugin.PLUGIN_IDENTIFIER);
		node.putBoolean(BREAK_ON_ERROR, false);
		node.putBoolean(BREAK_ON_EXCEPTION, false);
		node.putBoolean(BREAK_ON_DEBUGGER_KEYWORD, false);
	}
}
