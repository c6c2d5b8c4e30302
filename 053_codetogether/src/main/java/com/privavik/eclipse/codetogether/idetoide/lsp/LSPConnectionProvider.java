package com.privavik.eclipse.codetogether.idetoide.lsp;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.ILSPConnectionProvider;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.comms.LanguageServerHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The language server connection of a joined session: the language client reads and writes LSP
 * messages (Content-Length framed) on these streams, and each message travels to the host's
 * language services through the session's backend connection.
 */
public class LSPConnectionProvider implements ILSPConnectionProvider {

	public static final LSPConnectionProvider INSTANCE = new LSPConnectionProvider();

	private static final String HEADER = "Content-Length: "; //$NON-NLS-1$

	private IClBackendConnection connection;
	private LanguageServerHandler handler;
	private PipedInputStream input;
	private PipedOutputStream toInput;
	private OutputStream output;

	private LSPConnectionProvider() {
	}

	/** The connection of the session just joined; the next start opens its language service. */
	public synchronized void register(IClBackendConnection connection) {
		this.connection = connection;
	}

	/** Forgets the connection when it is the registered one, and stops. */
	public synchronized void unregister(IClBackendConnection connection) {
		if (this.connection == connection) {
			stop();
			this.connection = null;
		}
	}

	@Override
	public synchronized void start() throws IOException {
		if (connection == null) {
			throw new IOException("No session joined"); //$NON-NLS-1$
		}
		input = new PipedInputStream(1 << 16);
		toInput = new PipedOutputStream(input);
		output = new FramedOutput();
		try {
			handler = connection.createLSPHandler(this::received).get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IOException("The session's language service did not open", e); //$NON-NLS-1$
		}
	}

	/** A message from the host: handed to the client with its header. */
	private void received(String message) {
		byte[] content = message.getBytes(StandardCharsets.UTF_8);
		try {
			PipedOutputStream target = toInput;
			if (target != null) {
				synchronized (target) {
					target.write((HEADER + content.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
					target.write(content);
					target.flush();
				}
			}
		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}
	}

	@Override
	public InputStream getInputStream() {
		return input;
	}

	@Override
	public OutputStream getOutputStream() {
		return output;
	}

	@Override
	public synchronized void stop() {
		if (handler != null) {
			handler.close();
			handler = null;
		}
		try {
			if (toInput != null) {
				toInput.close();
			}
		} catch (IOException e) {
			// already closed
		}
		toInput = null;
	}

	/** Collects the client's bytes and sends each complete message (header, blank line, content). */
	private final class FramedOutput extends OutputStream {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		@Override
		public synchronized void write(int b) {
			buffer.write(b);
			drain();
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			buffer.write(b, off, len);
			drain();
		}

		private void drain() {
			while (true) {
				byte[] bytes = buffer.toByteArray();
				String head = new String(bytes, StandardCharsets.US_ASCII);
				int end = head.indexOf("\r\n\r\n"); //$NON-NLS-1$
				if (end < 0) {
					return;
				}
				int length = -1;
				for (String line : head.substring(0, end).split("\r\n")) { //$NON-NLS-1$
					if (line.regionMatches(true, 0, HEADER, 0, HEADER.length() - 1)) {
						length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
					}
				}
				int start = end + 4;
				if (length < 0 || bytes.length < start + length) {
					return;
				}
				String message = new String(bytes, start, length, StandardCharsets.UTF_8);
				buffer.reset();
				buffer.write(bytes, start + length, bytes.length - start - length);
				LanguageServerHandler target = handler;
				if (target != null) {
					target.sendMessage(message);
				}
			}
		}
	}
}
