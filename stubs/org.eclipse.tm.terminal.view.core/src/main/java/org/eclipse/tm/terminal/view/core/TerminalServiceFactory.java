/* Stand-in for the terminal view services bundle, which no registry serves. The terminals view that would
 * open consoles is not rebuilt: the service is the one a view has set, or null when none has. */
package org.eclipse.tm.terminal.view.core;

import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;

public final class TerminalServiceFactory {
	private static volatile ITerminalService service;

	private TerminalServiceFactory() {
	}

	public static ITerminalService getService() {
		return service;
	}

	public static void setService(ITerminalService terminalService) {
		service = terminalService;
	}
}
