/* Stand-in for the terminal view services bundle, which no registry serves: keys of the property map that opens a terminal. */
package org.eclipse.tm.terminal.view.core.interfaces.constants;

public interface ITerminalsConnectorConstants {
	/** The terminal tab's title. */
	String PROP_TITLE = "title";
	/** The id of the launcher delegate that opens the terminal. */
	String PROP_DELEGATE_ID = "delegateId";
	/** The id of the connector the terminal uses. */
	String PROP_TERMINAL_CONNECTOR_ID = "tm.terminal.connector.id";
}
