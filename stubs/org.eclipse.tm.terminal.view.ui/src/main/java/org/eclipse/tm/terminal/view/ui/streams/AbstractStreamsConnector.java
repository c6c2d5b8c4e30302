/* Stand-in for the terminal view bundle, which no registry serves: a connector whose other end is a pair of
 * streams (stdin written from the terminal's keys, stdout shown in it). */
package org.eclipse.tm.terminal.view.ui.streams;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ISettingsStore;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;

public abstract class AbstractStreamsConnector implements ITerminalConnector {
	private ITerminalControl control;
	private InputStreamMonitor stdInMonitor;
	private OutputStreamMonitor stdOutMonitor;
	private OutputStreamMonitor stdErrMonitor;

	@Override
	public void connect(ITerminalControl control) {
		this.control = control;
	}

	@Override
	public final void disconnect() {
		doDisconnect();
		if (control != null)
			control.setState(TerminalState.CLOSED);
	}

	protected void doDisconnect() {
		if (stdInMonitor != null)
			stdInMonitor.dispose();
		if (stdOutMonitor != null)
			stdOutMonitor.dispose();
		if (stdErrMonitor != null)
			stdErrMonitor.dispose();
	}

	/** Joins the streams to the terminal; any of them may be null. */
	protected void connectStreams(ITerminalControl terminalControl, OutputStream stdin, InputStream stdout,
			InputStream stderr, boolean localEcho, String lineSeparator) {
		if (stdin != null) {
			stdInMonitor = createStdInMonitor(terminalControl, stdin, localEcho, lineSeparator);
			if (terminalControl instanceof VT100TerminalControl)
				((VT100TerminalControl) terminalControl).setOutputStream(stdInMonitor);
		}
		if (stdout != null) {
			stdOutMonitor = createStdOutMonitor(terminalControl, stdout, lineSeparator);
			stdOutMonitor.startMonitoring();
		}
		if (stderr != null) {
			stdErrMonitor = createStdOutMonitor(terminalControl, stderr, lineSeparator);
			stdErrMonitor.startMonitoring();
		}
	}

	protected InputStreamMonitor createStdInMonitor(ITerminalControl terminalControl, OutputStream stdin,
			boolean localEcho, String lineSeparator) {
		return new InputStreamMonitor(terminalControl, stdin, localEcho, lineSeparator);
	}

	protected OutputStreamMonitor createStdOutMonitor(ITerminalControl terminalControl, InputStream stdout,
			String lineSeparator) {
		return new OutputStreamMonitor(terminalControl, stdout, lineSeparator);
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
		return null;
	}
}
