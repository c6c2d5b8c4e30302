package com.privavik.eclipse.core.ui.console;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Stream monitor that a console reads from: text appended through the writer side is kept and
 * handed to every registered listener.
 */
public class CustomConsoleStreamMonitor implements IStreamMonitor, ICustomConsoleStreamWriter {

	private final List<IStreamListener> listeners = new CopyOnWriteArrayList<IStreamListener>();
	private final StringBuffer contents = new StringBuffer();

	public void addListener(IStreamListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IStreamListener listener) {
		listeners.remove(listener);
	}

	public String getContents() {
		return contents.toString();
	}

	public void appendText(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		contents.append(text);
		for (IStreamListener listener : listeners) {
			listener.streamAppended(text, this);
		}
	}
}
