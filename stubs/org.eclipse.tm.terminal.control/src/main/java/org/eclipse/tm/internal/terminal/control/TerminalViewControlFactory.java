/* Stand-in for the terminal widget bundle, which no registry serves: makes the terminal widget. */
package org.eclipse.tm.internal.terminal.control;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;

public class TerminalViewControlFactory {
	public static ITerminalViewControl makeControl(ITerminalListener target, Composite wndParent,
			ITerminalConnector[] connectors, boolean useCommonPrefs) {
		return new VT100TerminalControl(target, wndParent, connectors);
	}
}
