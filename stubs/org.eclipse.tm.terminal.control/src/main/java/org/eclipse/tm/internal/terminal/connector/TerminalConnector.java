/* Stand-in for the terminal widget bundle, which no registry serves: a connector made on first use by a factory,
 * which hands its work to the made implementation. */
package org.eclipse.tm.internal.terminal.connector;

import org.eclipse.tm.internal.terminal.provisional.api.ISettingsStore;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;

public class TerminalConnector implements ITerminalConnector {
	public interface Factory {
		TerminalConnectorImpl makeConnector() throws Exception;
	}

	private final Factory factory;
	private final String id;
	private final String name;
	private TerminalConnectorImpl connector;
	private String initializationErrorMessage;

	public TerminalConnector(Factory factory, String id, String name, boolean hidden) {
		this.factory = factory;
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private TerminalConnectorImpl getConnectorImpl() {
		if (connector == null && initializationErrorMessage == null) {
			try {
				connector = factory.makeConnector();
			} catch (Exception e) {
				initializationErrorMessage = String.valueOf(e.getMessage());
			}
		}
		return connector;
	}

	@Override
	public void connect(ITerminalControl control) {
		TerminalConnectorImpl impl = getConnectorImpl();
		if (impl != null)
			impl.connect(control);
	}

	@Override
	public void disconnect() {
		TerminalConnectorImpl impl = getConnectorImpl();
		if (impl != null)
			impl.disconnect();
	}

	/** The stream typed text goes to, or null before the connector is made. */
	public java.io.OutputStream getTerminalToRemoteStream() {
		TerminalConnectorImpl impl = getConnectorImpl();
		return impl == null ? null : impl.getTerminalToRemoteStream();
	}

	@Override
	public void setDefaultSettings() {
	}

	@Override
	public void load(ISettingsStore store) {
	}

	@Override
	public String getSettingsSummary() {
		return "";
	}

	@Override
	public String getInitializationErrorMessage() {
		getConnectorImpl();
		return initializationErrorMessage;
	}
}
