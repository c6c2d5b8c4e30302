/* Stand-in for the terminal view bundle, which no registry serves: opens one kind of terminal. */
package org.eclipse.tm.terminal.view.ui.interfaces;

import java.util.Map;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;

public interface ILauncherDelegate {
	String getId();

	boolean needsUserConfiguration();

	IConfigurationPanel getPanel(IConfigurationPanelContainer container);

	void execute(Map<String, Object> properties, ITerminalService.Done done);

	ITerminalConnector createTerminalConnector(Map<String, Object> properties);
}
