/*
 * Routes a Tomcat process's console text. Standard output passes through unchanged, while
 * error-stream text is split so that only SEVERE entries, the line before each, and their stack
 * traces reach the error writer. Both listeners lock the provider, so appends from two chunks
 * never interleave.
 */
package com.privavik.eclipse.easie.tomcat;

import com.privavik.eclipse.core.ui.console.CustomConsoleColorProvider;
import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;

import java.util.regex.Pattern;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

public class TomcatConsoleColorProvider extends CustomConsoleColorProvider {

	private static final String LINE_SEPARATOR = "\n";

	private static IConsoleColorProviderFactory factory = new IConsoleColorProviderFactory() {
		public CustomConsoleColorProvider createCustomConsoleColorProvider() {
			return new TomcatConsoleColorProvider();
		}
	};

	private TomcatConsoleColorProvider() {
	}

	IStreamListener errStreamListener = new IStreamListener() {

		Pattern lineSplit = Pattern
				.compile("\\n|\\r\\n|\\r|\\u0085|\\u2028|\\u2029");
		Pattern stackTrace = Pattern
				.compile("\\tat ([a-zA-Z\\<][a-zA-Z0-9\\$\\>]+\\.)+([a-zA-Z\\<][a-zA-Z0-9\\$\\>]+)\\([a-zA-Z0-9\\.\\: ]+\\)");

		public void streamAppended(String text, IStreamMonitor monitor) {
			synchronized (TomcatConsoleColorProvider.this) {
				// Splits on any line terminator, and each line is rewritten with "\n". The last
				// element holds any text after the final terminator and is written without one.
				String[] lines = lineSplit.split(text, -1);
				boolean[] err = new boolean[lines.length];
				for (int i = 0; i < lines.length; i++) {
					// On its own, a line is an error only when it starts with SEVERE:.
					err[i] = lines[i].startsWith("SEVERE:");
				}

				// Look for stack traces
				for (int i = 0; i < lines.length - 2; i++) {
					if (err[i] && stackTrace.matcher(lines[i + 2]).matches()) {
						i++;
						err[i] = true;
						i++;
						err[i] = true;
						for (; i < lines.length
								&& stackTrace.matcher(lines[i]).matches(); i++) {
							err[i] = true;
						}
						i--;
					}
				}

				for (int i = 0; i < lines.length; i++) {
					// A line also goes to the error writer when the next line is an error, so in
					// that example the header goes there too.
					if (err[i] || (i < lines.length - 1) && err[i + 1]) {
						getConsoleErrorStreamWriter().appendText(
								lines[i] + (i < lines.length - 1 ? LINE_SEPARATOR : ""));
					} else {
						getConsoleOutputStreamWriter().appendText(
								lines[i] + (i < lines.length - 1 ? LINE_SEPARATOR : ""));
					}
				}
			}
		}
	};

	IStreamListener outStreamListener = new IStreamListener() {
		public void streamAppended(String text, IStreamMonitor monitor) {
			synchronized (TomcatConsoleColorProvider.this) {
				getConsoleOutputStreamWriter().appendText(text);
			}
		}
	};

	protected IStreamListener getProcessErrorStreamListener() {
		return errStreamListener;
	}

	protected IStreamListener getProcessOutputStreamListener() {
		return outStreamListener;
	}

	public static IConsoleColorProviderFactory getFactory() {
		return factory;
	}

}
