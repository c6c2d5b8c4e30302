/* Stand-in for the terminal widget bundle, which no registry serves: a bounded pipe whose writing end is
 * fOutputStream; what is written there is read from this stream. */
package org.eclipse.tm.internal.terminal.textcanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PipedInputStream extends InputStream {
	private final byte[] buffer;
	private int head;
	private int count;
	private boolean closed;

	/** The pipe's writing end. */
	protected final OutputStream fOutputStream = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			synchronized (PipedInputStream.this) {
				while (count == buffer.length && !closed) {
					try {
						PipedInputStream.this.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new IOException(e);
					}
				}
				if (closed)
					throw new IOException("Pipe closed");
				buffer[(head + count) % buffer.length] = (byte) b;
				count++;
				PipedInputStream.this.notifyAll();
			}
		}
	};

	public PipedInputStream(int size) {
		buffer = new byte[size];
	}

	public OutputStream getOutputStream() {
		return fOutputStream;
	}

	@Override
	public synchronized int read() throws IOException {
		while (count == 0 && !closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException(e);
			}
		}
		if (count == 0)
			return -1;
		int b = buffer[head] & 0xff;
		head = (head + 1) % buffer.length;
		count--;
		notifyAll();
		return b;
	}

	@Override
	public synchronized int available() {
		return count;
	}

	@Override
	public synchronized void close() throws IOException {
		closed = true;
		notifyAll();
	}
}
