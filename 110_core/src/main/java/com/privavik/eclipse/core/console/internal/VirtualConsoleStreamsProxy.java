package com.privavik.eclipse.core.console.internal;

import com.privavik.eclipse.core.console.IVirtualConsole;
import com.privavik.eclipse.core.console.IVirtualConsoleWriter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Streams of a virtual console: text written to it appears on its output stream, which the console
 * view follows.
 */
public class VirtualConsoleStreamsProxy implements IStreamsProxy, IVirtualConsole {

	private final Monitor out = new Monitor();
	private final Monitor err = new Monitor();
	private volatile IVirtualConsoleWriter writer;

	public IStreamMonitor getErrorStreamMonitor() {
		return err;
	}

	public IStreamMonitor getOutputStreamMonitor() {
		return out;
	}

	public void write(String input) {
		out.append(input);
		IVirtualConsoleWriter w = writer;
		if (w != null)
			w.write(input);
	}

	public void contentAppended(String text, int severity) {
		(severity >= 3 ? err : out).append(text);
	}

	public void contentCleared() {
		out.clear();
		err.clear();
	}

	public void registerWriter(IVirtualConsoleWriter writer) {
		this.writer = writer;
	}

	private static class Monitor implements IStreamMonitor {
		private final List<IStreamListener> listeners = new CopyOnWriteArrayList<IStreamListener>();
		private final StringBuilder contents = new StringBuilder();

		public void addListener(IStreamListener listener) {
			listeners.add(listener);
		}

		public synchronized String getContents() {
			return contents.toString();
		}

		public void removeListener(IStreamListener listener) {
			listeners.remove(listener);
		}

		synchronized void clear() {
			contents.setLength(0);
		}

		void append(String text) {
			synchronized (this) {
				contents.append(text);
			}
			for (IStreamListener l : listeners)
				l.streamAppended(text, this);
		}
	}
}
