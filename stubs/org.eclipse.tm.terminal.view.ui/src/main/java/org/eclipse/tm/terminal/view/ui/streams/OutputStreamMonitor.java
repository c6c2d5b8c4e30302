/* Stand-in for the terminal view bundle, which no registry serves: a thread that reads the other end's
 * stdout and shows it in the terminal. */
package org.eclipse.tm.terminal.view.ui.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;

public class OutputStreamMonitor {
	private final ITerminalControl terminalControl;
	private final InputStream stdout;
	private Thread thread;

	public OutputStreamMonitor(ITerminalControl terminalControl, InputStream stdout, String lineSeparator) {
		this.terminalControl = terminalControl;
		this.stdout = stdout;
	}

	public void startMonitoring() {
		thread = new Thread(() -> {
			byte[] buf = new byte[1024];
			try {
				int n;
				while ((n = stdout.read(buf)) > 0) {
					if (terminalControl instanceof VT100TerminalControl) {
						OutputStream out = ((VT100TerminalControl) terminalControl).getRemoteToTerminalOutputStream();
						out.write(buf, 0, n);
						out.flush();
					}
				}
			} catch (IOException e) {
				// the stream ended
			}
		}, "Terminal output monitor");
		thread.setDaemon(true);
		thread.start();
	}

	public void dispose() {
		if (thread != null)
			thread.interrupt();
		try {
			stdout.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
