/* Stand-in for the terminal widget bundle, which no registry serves. The terminal emulator itself is not
 * rebuilt: this control keeps its connector, state and encoding, and reads what the connector sends from
 * fInputStream into a plain text widget. */
package org.eclipse.tm.internal.terminal.emulator;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tm.internal.terminal.control.ITerminalViewControl;
import org.eclipse.tm.internal.terminal.control.impl.ITerminalControlForText;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.textcanvas.PipedInputStream;

public class VT100TerminalControl implements ITerminalControlForText, ITerminalViewControl {
	private final Text text;
	private final ITerminalConnector fConnector;
	private InputStream fInputStream = new PipedInputStream(8192);
	private OutputStream outputStream;
	private String encoding = "UTF-8";
	private TerminalState state = TerminalState.CLOSED;
	private Thread reader;

	public VT100TerminalControl(ITerminalConnector connector, Composite parent) {
		this.fConnector = connector;
		this.text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
	}

	public ITerminalConnector getTerminalConnector() {
		return fConnector;
	}

	public void connectTerminal() {
		if (fConnector == null)
			return;
		setState(TerminalState.CONNECTING);
		fConnector.connect(this);
	}

	public void disconnectTerminal() {
		if (fConnector != null)
			fConnector.disconnect();
		setState(TerminalState.CLOSED);
	}

	/** Where the connector writes what the terminal shows. */
	public OutputStream getRemoteToTerminalOutputStream() {
		return ((PipedInputStream) fInputStream).getOutputStream();
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public TerminalState getState() {
		return state;
	}

	@Override
	public void setState(TerminalState state) {
		this.state = state;
	}

	@Override
	public Control getControl() {
		return text;
	}

	@Override
	public void setInvertedColors(boolean invert) {
		text.setBackground(text.getDisplay().getSystemColor(invert ? SWT.COLOR_BLACK : SWT.COLOR_WHITE));
		text.setForeground(text.getDisplay().getSystemColor(invert ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	/** Sets the encoding and (re)starts reading fInputStream with it. */
	@Override
	public synchronized void setEncoding(String encoding) throws UnsupportedEncodingException {
		if (!Charset.isSupported(encoding))
			throw new UnsupportedEncodingException(encoding);
		this.encoding = encoding;
		if (reader != null)
			reader.interrupt();
		InputStream in = fInputStream;
		Charset charset = Charset.forName(encoding);
		reader = new Thread(() -> {
			byte[] buf = new byte[1024];
			try {
				int n;
				while (!Thread.currentThread().isInterrupted() && (n = in.read(buf)) > 0) {
					String chunk = new String(buf, 0, n, charset);
					if (text.isDisposed())
						return;
					text.getDisplay().asyncExec(() -> {
						if (!text.isDisposed())
							text.append(chunk);
					});
				}
			} catch (Exception e) {
				// the stream was closed
			}
		}, "Terminal reader");
		reader.setDaemon(true);
		reader.start();
	}
}
