/* Stand-in for the terminal widget bundle, which no registry serves: the stream that typed text goes to. */
package org.eclipse.tm.internal.terminal.control.impl;

import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;

public interface ITerminalControlForText extends ITerminalControl {
	OutputStream getOutputStream();
}
