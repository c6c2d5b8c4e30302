/* Stand-in for the terminal widget bundle, which no registry serves: the terminal as a widget. */
package org.eclipse.tm.internal.terminal.control;

import org.eclipse.swt.widgets.Control;

public interface ITerminalViewControl {
	Control getControl();

	void setInvertedColors(boolean invert);

	String getEncoding();

	void setEncoding(String encoding) throws java.io.UnsupportedEncodingException;

	void setConnector(org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector connector);

	void connectTerminal();

	void disposeTerminal();

	boolean setFocus();

	/** Sends one character to the connector as if typed. */
	void sendKey(char c);

	/** Sends the text to the connector as if typed; false when the terminal is not connected. */
	boolean pasteString(String text);

	org.eclipse.swt.dnd.Clipboard getClipboard();

	void setBufferLineLimit(int bufferLineLimit);
}
