/* Stand-in for the terminal widget bundle, which no registry serves: makes a connector from those registered
 * on the extension point org.eclipse.tm.terminal.control.connectors (element "connector", attributes id and class). */
package org.eclipse.tm.internal.terminal.provisional.api;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public final class TerminalConnectorExtension {
	private TerminalConnectorExtension() {
	}

	/** The connector registered under id, or null when none is. */
	public static ITerminalConnector makeTerminalConnector(String id) {
		if (id == null || Platform.getExtensionRegistry() == null)
			return null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.tm.terminal.control.connectors")) {
			if (id.equals(element.getAttribute("id"))) {
				try {
					return (ITerminalConnector) element.createExecutableExtension("class");
				} catch (CoreException e) {
					Platform.getLog(TerminalConnectorExtension.class).log(e.getStatus());
				}
			}
		}
		return null;
	}
}
