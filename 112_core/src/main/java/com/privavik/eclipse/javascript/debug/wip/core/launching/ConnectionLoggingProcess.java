package com.privavik.eclipse.javascript.debug.wip.core.launching;

import com.privavik.eclipse.core.console.IVirtualConsole;

import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.chromium.sdk.ConnectionLogger;
import org.eclipse.debug.core.model.IProcess;

/**
 * Shows a debugger connection's traffic on the console of the debugged process. A process that
 * has no virtual console gets no logger.
 */
public class ConnectionLoggingProcess implements NamedConnectionLoggerFactory {

	private final IProcess process;

	public ConnectionLoggingProcess(IProcess process) {
		this.process = process;
	}

	public ConnectionLogger createLogger(String title) {
		IVirtualConsole console = process == null ? null : process.getAdapter(IVirtualConsole.class);
		if (console == null) {
			return null;
		}
		console.contentAppended("<debugger connection: " + title + ">\n", 1); //$NON-NLS-1$ //$NON-NLS-2$
		return new ConnectionLogger() {
		};
	}
}
