/* Stand-in for the terminal widget bundle, which no registry serves: a connector's string settings. */
package org.eclipse.tm.internal.terminal.provisional.api;

public interface ISettingsStore {
	String get(String key);

	void put(String key, String value);
}
