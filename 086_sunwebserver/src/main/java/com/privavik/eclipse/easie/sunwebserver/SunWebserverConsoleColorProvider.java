package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.core.ui.console.CustomConsoleColorProvider;
import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;

import java.util.regex.Pattern;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

public class SunWebserverConsoleColorProvider extends
		CustomConsoleColorProvider {

	private static final String LINE_SEPARATOR = "\n";
	
	private static final IConsoleColorProviderFactory factory = new IConsoleColorProviderFactory() {
		public CustomConsoleColorProvider createCustomConsoleColorProvider() {
			return new SunWebserverConsoleColorProvider();
		}
	};
	
	IStreamListener errStreamListener = new IStreamListener() {
		
		// Splits on every line terminator. Each line is re-emitted with "\n", so CRLF becomes LF.
		// The last piece is written without a separator, so a trailing terminator adds no extra line.
		Pattern lineSplit = Pattern.compile("\\n|\\r\\n|\\r|\\u0085|\\u2028|\\u2029");
		
		// Matches a single Java stack frame line, e.g. "\tat pkg.Class.method(File.java:12)".
		Pattern stackTrace = Pattern.compile("\\tat ([a-zA-Z\\<][a-zA-Z0-9\\$\\>]+\\.)+([a-zA-Z\\<][a-zA-Z0-9\\$\\>]+)\\([a-zA-Z0-9\\.\\: ]+\\)");
		
		// Each appended chunk is classified alone. A failure and its trace that arrive in separate
		// chunks are not linked.
		public void streamAppended(String text, IStreamMonitor monitor) {
			// Locking the provider keeps the error and output listeners from interleaving their
			// writes.
			synchronized (SunWebserverConsoleColorProvider.this) {
				String[] lines = lineSplit.split(text, -1);
				boolean[] err = new boolean[lines.length];
				
				// mark all lines starting with "failure: "
				for(int i = 0; i < lines.length; i++) {
					err[i] = lines[i].startsWith("failure: ");
				}
				// mark the lines following a failure that is followed by a stack trace
				for(int i = 0; i < lines.length-2; i++) {
					if(err[i] && stackTrace.matcher(lines[i+2]).matches()) {
						// line between failure and stack trace
						err[++i] = true;
						// first stack frame
						err[++i] = true;
						// all further Java stack frames
						while(i < lines.length && stackTrace.matcher(lines[i]).matches())
							err[i++] = true;
						i--;
					}
				}
				
				// write each line to the matching stream
				for(int i = 0; i < lines.length; i++) {
					if(err[i]) {
						getConsoleErrorStreamWriter().appendText(lines[i] + (i < lines.length - 1 ? LINE_SEPARATOR : ""));
					} else {
						getConsoleOutputStreamWriter().appendText(lines[i] + (i < lines.length - 1 ? LINE_SEPARATOR : ""));
					}
				}
			}
		}
		
	};
	
	IStreamListener outStreamListener = new IStreamListener() {
		public void streamAppended(String text, IStreamMonitor monitor) {
			synchronized (SunWebserverConsoleColorProvider.this) {
				// Standard output is passed through unchanged, without line splitting.
				getConsoleOutputStreamWriter().appendText(text);
			}
		}
	};
	
	private SunWebserverConsoleColorProvider() {
	}
	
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
