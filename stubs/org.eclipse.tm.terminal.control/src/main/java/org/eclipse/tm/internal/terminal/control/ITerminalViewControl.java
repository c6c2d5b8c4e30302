/* Stand-in for the terminal widget bundle, which no registry serves: the terminal as a widget. */
package org.eclipse.tm.internal.terminal.control;

import org.eclipse.swt.widgets.Control;

public interface ITerminalViewControl {
	Control getControl();

	void setInvertedColors(boolean invert);

	String getEncoding();

	void setEncoding(String encoding) throws java.io.UnsupportedEncodingException;
}
