/* Stand-in for the terminal view core bundle, which no registry serves: told of what a process writes to a stream. */
package org.eclipse.tm.terminal.view.core.interfaces;

public interface ITerminalServiceOutputStreamMonitorListener {
	void onContentReadFromStream(byte[] byteBuffer, int bytesRead);
}
