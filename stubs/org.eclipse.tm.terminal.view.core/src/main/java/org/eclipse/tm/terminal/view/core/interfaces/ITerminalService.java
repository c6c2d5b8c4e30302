/* Stand-in for the terminal view services bundle, which no registry serves: opens terminal consoles. */
package org.eclipse.tm.terminal.view.core.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface ITerminalService {
	/** Called once the console is open (or could not be opened). */
	interface Done {
		void done(IStatus status);
	}

	void openConsole(Map<String, Object> properties, Done done);
}
