/*
 * Opens shared terminals without a configuration dialog. execute passes the launch properties to
 * the terminal service so it can open a console. createTerminalConnector copies the terminal id
 * and title from those properties into a new settings store. It then loads that store into the
 * connector named by the connector-id property, which is where ClTerminalConnector later reads the
 * terminal id.
 */
package com.privavik.eclipse.codetogether.terminals;

import java.util.Map;

import org.eclipse.tm.internal.terminal.provisional.api.ISettingsStore;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.tm.terminal.view.core.TerminalServiceFactory;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.ui.interfaces.IConfigurationPanel;
import org.eclipse.tm.terminal.view.ui.interfaces.IConfigurationPanelContainer;
import org.eclipse.tm.terminal.view.ui.internal.SettingsStore;
import org.eclipse.tm.terminal.view.ui.launcher.AbstractLauncherDelegate;

public class ClTerminalLauncherDelegate extends AbstractLauncherDelegate {

	@Override
	public boolean needsUserConfiguration() {
		return false;
	}

	@Override
	public IConfigurationPanel getPanel(IConfigurationPanelContainer container) {
		// A null panel matches needsUserConfiguration returning false: there is nothing for the
		// user to fill in.
		return null; /* config ist nicht erforderlich */
	}

	@Override
	public void execute(Map<String, Object> properties, ITerminalService.Done done) {
		ITerminalService terminal = TerminalServiceFactory.getService();
		// If no terminal service is registered, no console opens and done is never called.
		if (terminal != null)
			terminal.openConsole(properties, done);
	}

	@Override
	public ITerminalConnector createTerminalConnector(Map<String, Object> properties) {
		ISettingsStore store = new SettingsStore();
		String connectorId = (String) properties.get("tm.terminal.connector.id");
		store.put("com.privavik.eclipse.codetogether.terminalId",
				(String) properties.get("com.privavik.eclipse.codetogether.terminalId"));
		store.put("title",
				(String) properties.get("title"));

		// When no connector can be made for the id, null is returned without touching the store.
		ITerminalConnector connector = TerminalConnectorExtension.makeTerminalConnector(connectorId);
		if (connector != null) {
			// Defaults are applied first, so values from the loaded store come last.
			connector.setDefaultSettings();
			connector.load(store);
		}
		return connector;
	}
}
