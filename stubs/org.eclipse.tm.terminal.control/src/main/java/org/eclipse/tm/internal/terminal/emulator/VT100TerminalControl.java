/* Stand-in for the terminal widget bundle, which no registry serves. The terminal emulator itself is not
 * rebuilt: this control keeps its connector, state and encoding, and reads what the connector sends from
 * fInputStream into a plain text widget. */
package org.eclipse.tm.internal.terminal.emulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tm.internal.terminal.connector.TerminalConnector;
import org.eclipse.tm.internal.terminal.control.ITerminalListener;
import org.eclipse.tm.internal.terminal.control.ITerminalViewControl;
import org.eclipse.tm.internal.terminal.control.impl.ITerminalControlForText;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.textcanvas.PipedInputStream;

public class VT100TerminalControl implements ITerminalControlForText, ITerminalViewControl {
	private final Text text;
	private ITerminalConnector fConnector;
	private ITerminalListener listener;
	private Clipboard clipboard;
	private InputStream fInputStream = new PipedInputStream(8192);
	private OutputStream outputStream;
	private String encoding = "UTF-8";
	private TerminalState state = TerminalState.CLOSED;
	private Thread reader;

	public VT100TerminalControl(ITerminalConnector connector, Composite parent) {
		this.fConnector = connector;
		this.text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
	}

	/** A terminal whose typed keys go to the connector and whose state and title changes go to listener. */
	public VT100TerminalControl(ITerminalListener listener, Composite parent, ITerminalConnector[] connectors) {
		this(connectors.length > 0 ? connectors[0] : null, parent);
		this.listener = listener;
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character != 0)
					sendKey(e.character);
			}
		});
	}

	public void setConnector(ITerminalConnector connector) {
		this.fConnector = connector;
	}

	public void disposeTerminal() {
		disconnectTerminal();
		if (clipboard != null)
			clipboard.dispose();
		if (!text.isDisposed())
			text.dispose();
	}

	public boolean setFocus() {
		return text.setFocus();
	}

	/** The stream typed text goes to: the connector's, else the one set with setOutputStream. */
	private OutputStream remoteStream() {
		if (fConnector instanceof TerminalConnector) {
			OutputStream out = ((TerminalConnector) fConnector).getTerminalToRemoteStream();
			if (out != null)
				return out;
		}
		return outputStream;
	}

	public void sendKey(char c) {
		pasteString(String.valueOf(c));
	}

	public boolean pasteString(String string) {
		OutputStream out = remoteStream();
		if (out == null)
			return false;
		try {
			out.write(string.getBytes(encoding));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public Clipboard getClipboard() {
		if (clipboard == null)
			clipboard = new Clipboard(text.getDisplay());
		return clipboard;
	}

	/** The stand-in keeps all lines. */
	public void setBufferLineLimit(int bufferLineLimit) {
	}

	/** The stand-in does not reconnect on Enter. */
	public void setConnectOnEnterIfClosed(boolean on) {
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
		if (listener != null)
			listener.setState(state);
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

	private int escState;
	private final StringBuilder osc = new StringBuilder();

	/**
	 * Drops carriage returns and escape sequences from what the connector sends; an "operating
	 * system command" 0 or 2 (ESC ] 0 ; title BEL) goes to the listener as the terminal title.
	 */
	private String filter(String chunk) {
		StringBuilder out = new StringBuilder();
		for (char c : chunk.toCharArray()) {
			switch (escState) {
			case 1: // after ESC
				escState = c == ']' ? 2 : c == '[' ? 3 : 0;
				osc.setLength(0);
				break;
			case 2: // in ESC ] ... BEL
				if (c == 7 || c == 27) {
					escState = c == 27 ? 1 : 0; // ESC \ ends it too
					String command = osc.toString();
					if ((command.startsWith("0;") || command.startsWith("2;")) && listener != null) {
						String title = command.substring(2);
						text.getDisplay().asyncExec(() -> listener.setTerminalTitle(title));
					}
				} else
					osc.append(c);
				break;
			case 3: // in ESC [ ... final byte
				if (c >= 0x40 && c <= 0x7e)
					escState = 0;
				break;
			default:
				if (c == 27)
					escState = 1;
				else if (c != '\r')
					out.append(c);
			}
		}
		return out.toString();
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
					String chunk = filter(new String(buf, 0, n, charset));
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
