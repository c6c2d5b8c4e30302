/*
 * Bridges one shared terminal between the local terminal widget and the remote session. Remote
 * output arrives through onData and is queued. A background DataWriter job then writes it into a
 * pipe, whose read end getInputStream gives the widget as its display source. Input that the
 * widget writes to getOutputStream is decoded as UTF-8 and passed to the manager's sendData under
 * this terminalId. Chunks that are only a cursor-position report or a terminal-ready reply are
 * dropped instead. connect must run first, because it creates the streams and starts the writer.
 * disconnect queues an empty string that stops the job, then disposes the console tab on the UI
 * thread.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.terminal.view.ui.manager.ConsoleManager;
import org.eclipse.ui.PlatformUI;

public final class ClTerminal {

	/**
	 * Matches an ANSI cursor position report such as ESC[12;40R, the reply a terminal sends to a
	 * position query.
	 */
	private static final Pattern ANSI_CURSOR_POSITION_PATTERN = Pattern.compile("\\\u001B\\[\\d+;\\d+R");

	/**
	 * Matches the ANSI device status reply ESC[0n, meaning the terminal reports it is ready.
	 */
	private static final Pattern ANSI_TERMINAL_READY_PATTERN = Pattern.compile("\\\u001B\\[0n");

	private static final String DEFAULT_ENCODING = "UTF-8";

	private final class ClTerminalOutputStream extends OutputStream {
		@Override
		public synchronized void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			write(new String(b, off, len, Charset.forName(DEFAULT_ENCODING)));
		}

		private void write(String data) {
			if (shouldSkip(data)) {
				return;
			}

			terminalManager.sendData(terminalId, data);
		}

		private boolean shouldSkip(String data) {
			Matcher acppMatcher = ANSI_CURSOR_POSITION_PATTERN.matcher(data);
			Matcher atrpMatcher = ANSI_TERMINAL_READY_PATTERN.matcher(data);

			// matches() requires the whole chunk to be the sequence, so a report arriving together
			// with typed text is still forwarded.
			if (acppMatcher.matches() || atrpMatcher.matches()) {
				return true;
			}

			return false;
		}
	}

	private final class DataWriter extends Job {

		public DataWriter() {
			super("CodeTogether Terminal Data Writer");
			setUser(false);
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Runs until the empty-string stop marker arrives or a write fails. take blocks
				// while the queue is empty.
				while (true) {
					String data = dataQueue.take();

					// The stop marker is the empty string queued by disconnect; an empty chunk
					// passed to onData would end the job the same way.
					if (data.isEmpty()) { // Terminate job
						return Status.CANCEL_STATUS;
					}

					// A piped write blocks while the pipe buffer is full, until the widget's
					// reader consumes bytes, which throttles this loop.
					remoteToLocalOutputStream.write(data.getBytes(Charset.forName(DEFAULT_ENCODING)));
					remoteToLocalOutputStream.flush();
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}

			// Any failure, such as a pipe whose reader has closed, is logged and ends the job;
			// nothing restarts it.
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Fair and bounded to 1024 chunks. onData waits for room while the writer job runs; add, which
	 * disconnect uses, throws IllegalStateException when the queue is full.
	 */
	private final BlockingQueue<String> dataQueue = new ArrayBlockingQueue<>(1024, true);
	/**
	 * Started only by connect; until then onData just fills the queue.
	 */
	private final Job dataWriter = new DataWriter();

	private ITerminalControl terminalControl;
	private OutputStream outputStream;
	private InputStream inputStream;
	private PipedOutputStream remoteToLocalOutputStream;
	private final String terminalId;
	private ClTerminalsManagerImpl terminalManager;

	public ClTerminal(String terminalId) {
		this.terminalId = terminalId;
		this.terminalManager = (ClTerminalsManagerImpl) ClTerminalsManager.getInstance();
	}

	public void connect(ITerminalControl terminalControl) {
		this.terminalControl = terminalControl;
		this.remoteToLocalOutputStream = new PipedOutputStream();
		try {
			this.inputStream = new PipedInputStream(this.remoteToLocalOutputStream);
		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}
		this.outputStream = new ClTerminalOutputStream();

		// Scheduled after the pipe exists, so the job's first write always has a target stream.
		this.dataWriter.schedule();
	}

	public void disconnect() {
		dataQueue.add("");

		// SWT widgets must be disposed on the display thread, so the tab lookup and disposal are
		// posted there rather than run inline.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			CTabItem tabItem = ConsoleManager.getInstance().findConsole(terminalControl);
			if (tabItem != null && !tabItem.isDisposed()) {
				tabItem.dispose();
			}
		});
	}

	public InputStream getInputStream() {
		return this.inputStream;
	}

	public OutputStream getOutputStream() {
		return this.outputStream;
	}

	public ITerminalControl getTerminalControl() {
		return terminalControl;
	}

	public void onData(String data) {
		try {
			// Without a running writer (before connect, or after it stopped) nothing drains the
			// queue, so a full queue then drops the chunk instead of blocking the caller for good.
			while (!dataQueue.offer(data, 100, TimeUnit.MILLISECONDS)) {
				if (dataWriter.getState() == Job.NONE) {
					CodeTogetherCore.log("Terminal output dropped: the queue is full");
					return;
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the chunk being offered is lost.
			Thread.currentThread().interrupt();
			CodeTogetherCore.log(e);
		}
	}

}
