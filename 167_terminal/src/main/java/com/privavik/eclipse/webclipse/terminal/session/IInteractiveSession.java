/*
 * Declares an interactive terminal session that writes commands and reports progress through a
 * listener, plus a ready-made listener that collects results. InteractiveCommandCollector buffers
 * every received byte, records the exit status on completion and wakes threads blocked in waitFor.
 * A caller can pass it to write and then wait for the status and the cleaned-up output.
 */
package com.privavik.eclipse.webclipse.terminal.session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public interface IInteractiveSession extends ITerminalSession {

	boolean isWorkingDirectory(File workingDir);

	void write(String command, boolean appendNewLine, boolean showInTerminal, InteractiveCommandListener listener)
			throws IOException;

	interface InteractiveCommandListener {

		void commandSent();

		void receivedContent(byte[] buf, int length);

		void commandCompleted(int status);

	}

	static class InteractiveCommandCollector implements InteractiveCommandListener {

		private ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		private int exitValue;
		private boolean done;

		@Override
		public void commandSent() {

		}

		@Override
		public void commandCompleted(int exitValue) {
			this.exitValue = exitValue;
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}

		/**
		 * Blocks until commandCompleted runs. An interrupt ends the wait and returns the current
		 * exitValue, which is 0 if no completion arrived.
		 */
		public int waitFor() {
			synchronized (this) {
				while (!done) {
					try {
						wait();
					} catch (InterruptedException e) {
						// an interrupt ends the wait early
						break;
					}
				}
			}
			return exitValue;
		}

		public int exitValue() {
			return exitValue;
		}

		public String stdout() {
			try {
				return stripControlCharacters(new String(stdout.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("Unable to find UTF-8 encoding", e);
			}
		}

		/**
		 * Keeps the printable text between the first title sequence (ESC ]0; up to BEL) and the
		 * next one. Inside it, ESC [ sequences up to their first letter, ESC ( or ESC ) with one
		 * following char, and chars below space are dropped. Example: "ESC]0;t BEL ab ESC[1m c CR
		 * LF ESC]0;" yields "abc". Without a second title sequence the result is empty.
		 */
		public String stripControlCharacters(String str) throws UnsupportedEncodingException {
			StringBuffer sb = new StringBuffer();
			int startIndex = str.indexOf("\u001b]0;");
			int endIndex = str.indexOf((char) 7, startIndex);
			int endIndex2 = str.indexOf("\u001b]0;", endIndex);

			char[] cs = str.toCharArray();
			for (int i = endIndex + 1; i < endIndex2; i++) {
				char c = cs[i];
				if (c == (char) 27) { // ESC
					c = cs[++i];
					if (c == '[') {
						while (!Character.isLetter(cs[i])) {
							i++;
						}
					} else if (c == '(' || c == ')') {
						i++;
					}
				} else {
					if (c >= ' ') {
						sb.append(c);
					}
				}
			}
			return sb.toString();
		}

		@Override
		public void receivedContent(byte[] buf, int length) {
			stdout.write(buf, 0, length);
		}
	}

}
