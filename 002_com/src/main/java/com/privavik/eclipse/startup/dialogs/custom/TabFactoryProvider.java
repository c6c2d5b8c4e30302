/*
 * Builds a map from tab ids to tab factories once, at construction, from every contribution to the
 * tabFactories extension point. Callers then look up a welcome page's factory by the page's
 * name().
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class TabFactoryProvider {

	private Map<String, ITabFactory> customFactories = new HashMap<String, ITabFactory>();

	public TabFactoryProvider() {
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.privavik.eclipse.startup.tabFactories");
		for (IConfigurationElement element : elements) {
			try {
				String tabId = element.getAttribute("tabId");
				ITabFactory tabFactory = (ITabFactory) element
						.createExecutableExtension("class");

				// If two contributions share a tabId, the later one replaces the earlier.
				customFactories.put(tabId, tabFactory);
			} catch (Exception e) {
				// A failing contribution is logged and skipped, so the rest still load.
				StartupPlugin.log(e);
			}
		}
	}

	public ITabFactory getCustomFactory(StartupDialogWelcomePage page) {
		// Returns null when no factory is registered under that name.
		return customFactories.get(page.name());
	}

}
