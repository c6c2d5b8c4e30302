/*
 * Writes default-scope preferences for whichever browsers BrowserManager has already discovered,
 * so the result depends on init having filled the map before this runs. If the map is empty,
 * nothing is written.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.server.ui.editor.preview.BrowserManager.Browsers;

import java.util.Map;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class BrowserPreferencesInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IScopeContext context = DefaultScope.INSTANCE;
		IEclipsePreferences node = context.getNode("com.privavik.eclipse.code.server.ui");

		// Each stored value is the browser's OS-specific suffix from getExecutableName, such as
		// "\chrome.exe" on win32, not the path found during discovery. Each key is the same string
		// as that browser's getPreference.
		Map<Browsers, String> availableBrowsers = BrowserManager.getInstance().getAvailableBrowsers();

		if (availableBrowsers == null) {
			return;
		}

		for (Browsers next : availableBrowsers.keySet()) {
			switch (next) {
			case CHROME:
				node.put("com.privavik.eclipse.code.server.ui.chrome", next.getExecutableName());
				break;

			case FIREFOX:
				node.put("com.privavik.eclipse.code.server.ui.firefox", next.getExecutableName());
				break;

			case IE:
				node.put("com.privavik.eclipse.code.server.ui.ie", next.getExecutableName());
				break;

			case SAFARI:
				node.put("com.privavik.eclipse.code.server.ui.safari", next.getExecutableName());
				break;

			case EDGE:
				node.put("com.privavik.eclipse.code.server.ui.edge", next.getExecutableName());
				break;

			default:
				break;
			}
		}
	}
}
