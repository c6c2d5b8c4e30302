/* Stand-in for the terminal widget bundle, which no registry serves: what carries a terminal's bytes to and from its other end. */
package org.eclipse.tm.internal.terminal.provisional.api;

public interface ITerminalConnector {
	void connect(ITerminalControl control);

	void disconnect();

	void setDefaultSettings();

	void load(ISettingsStore store);

	String getSettingsSummary();

	/** Null when the connector could be made. */
	String getInitializationErrorMessage();
}
