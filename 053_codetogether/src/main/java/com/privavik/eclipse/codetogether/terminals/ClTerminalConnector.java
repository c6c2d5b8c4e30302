/*
 * Terminal connector that, on connect, asks the manager for the ClTerminal registered under the
 * terminal id in its settings, and wires the widget to it. The terminal's output stream receives
 * what the user types, and its input stream feeds what the widget displays. load must run before
 * connect and getSettingsSummary, because both read the stored settings store.
 */
package com.privavik.eclipse.codetogether.terminals;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.provisional.api.ISettingsStore;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.terminal.view.ui.streams.AbstractStreamsConnector;
import org.eclipse.tm.terminal.view.ui.streams.InputStreamMonitor;
import org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor;

public class ClTerminalConnector extends AbstractStreamsConnector {

	private ISettingsStore settingsStore;

	@Override
	public void connect(ITerminalControl control) {
		super.connect(control);

		ClTerminal clTerminal = ((ClTerminalsManagerImpl) ClTerminalsManager.getInstance()).connect(control,
				settingsStore.get("com.privavik.eclipse.codetogether.terminalId"));
		// Arguments are stdin, stdout, no stderr, local echo off, default line separator. Typed
		// characters therefore show only once the remote side echoes them back.
		connectStreams(control, clTerminal.getOutputStream(), clTerminal.getInputStream(), null, false, null);

		// Marks the widget connected only after the streams are wired, so no input is accepted
		// before a target exists.
		control.setState(TerminalState.CONNECTED);
	}

	@Override
	protected void doDisconnect() {
		super.doDisconnect();
	}

	@Override
	public void load(ISettingsStore store) {
		// Keeps the store for later reads; the connector copies nothing from it here.
		this.settingsStore = store;
	}

	@Override
	public String getSettingsSummary() {
		return settingsStore.get("com.privavik.eclipse.codetogether.sharedTerminalTitle");
	}

	@Override
	protected InputStreamMonitor createStdInMonitor(ITerminalControl terminalControl, OutputStream stdin,
			boolean localEcho, String lineSeparator) {
		return new InputStreamMonitor(terminalControl, stdin, localEcho, lineSeparator);
	}

	@Override
	protected OutputStreamMonitor createStdOutMonitor(ITerminalControl terminalControl, InputStream stdout,
			String lineSeparator) {
		return new OutputStreamMonitor(terminalControl, stdout, lineSeparator);
	}

}
