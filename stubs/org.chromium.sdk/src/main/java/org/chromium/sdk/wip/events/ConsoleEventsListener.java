// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk.wip.events;

import java.util.List;

import org.chromium.sdk.Script;

/** Receives the console messages of a browser tab. */
public interface ConsoleEventsListener {
	void consoleMessageAdded(String message, int severity, List<StackTraceElement> stackTrace);

	void consoleMessagesCleared();

	/** One frame of a console message stack trace. */
	interface StackTraceElement {
		String functionName();

		String url();

		Script script();

		long lineNumber();

		long columnNumber();
	}
}
