package com.privavik.eclipse.server.core.console;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The streams of a server that runs outside the IDE's own processes: its standard and error
 * output are what it appends to its log files. Each file is followed from its current end (and
 * from its start again when it shrinks, e.g. after a log roll); the text is handed to the
 * monitors' listeners. Nothing can be written to such a server.
 */
public class LogFilesProxy implements IStreamsProxy {

	private static final long POLL_INTERVAL = 500;

	private final LogFileMonitor out;
	private final LogFileMonitor err;

	public LogFilesProxy(File stdLogFile, File errLogFile) {
		out = new LogFileMonitor(stdLogFile);
		err = new LogFileMonitor(errLogFile);
	}

	public IStreamMonitor getOutputStreamMonitor() {
		return out;
	}

	public IStreamMonitor getErrorStreamMonitor() {
		return err;
	}

	public void write(String input) throws IOException {
		throw new IOException("The server's console reads its log files and takes no input"); //$NON-NLS-1$
	}

	/** Stops following the files. */
	public void close() {
		out.close();
		err.close();
	}

	private static class LogFileMonitor implements IStreamMonitor, Runnable {

		private final File file;
		private final List<IStreamListener> listeners = new CopyOnWriteArrayList<IStreamListener>();
		private final StringBuilder contents = new StringBuilder();
		private volatile boolean closed;
		private long position;

		LogFileMonitor(File file) {
			this.file = file;
			if (file != null) {
				position = file.length();
				Thread thread = new Thread(this, "Log file reader: " + file.getName()); //$NON-NLS-1$
				thread.setDaemon(true);
				thread.start();
			}
		}

		public void addListener(IStreamListener listener) {
			listeners.add(listener);
		}

		public void removeListener(IStreamListener listener) {
			listeners.remove(listener);
		}

		public synchronized String getContents() {
			return contents.toString();
		}

		void close() {
			closed = true;
		}

		public void run() {
			while (!closed) {
				String text = readNewText();
				if (text != null && !text.isEmpty()) {
					synchronized (this) {
						contents.append(text);
					}
					for (IStreamListener listener : listeners) {
						listener.streamAppended(text, this);
					}
				}
				try {
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private String readNewText() {
			long length = file.length();
			if (length < position) {
				position = 0;
			}
			if (length == position) {
				return null;
			}
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) { //$NON-NLS-1$
				raf.seek(position);
				byte[] bytes = new byte[(int) Math.min(length - position, Integer.MAX_VALUE)];
				raf.readFully(bytes);
				position += bytes.length;
				return new String(bytes, Charset.defaultCharset());
			} catch (IOException e) {
				return null;
			}
		}
	}
}
