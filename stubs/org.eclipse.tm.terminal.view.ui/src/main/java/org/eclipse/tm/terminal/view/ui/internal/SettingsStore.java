/* Stand-in for the terminal view bundle, which no registry serves: settings held in a map. */
package org.eclipse.tm.terminal.view.ui.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.internal.terminal.provisional.api.ISettingsStore;

public class SettingsStore implements ISettingsStore {
	private final Map<String, String> settings = new HashMap<>();

	@Override
	public String get(String key) {
		return settings.get(key);
	}

	@Override
	public void put(String key, String value) {
		settings.put(key, value);
	}
}
