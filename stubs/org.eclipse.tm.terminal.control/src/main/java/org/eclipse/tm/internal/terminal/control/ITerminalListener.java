/* Stand-in for the terminal widget bundle, which no registry serves: told when a terminal's state or title changes. */
package org.eclipse.tm.internal.terminal.control;

import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;

public interface ITerminalListener {
	void setState(TerminalState state);

	void setTerminalTitle(String title);
}
