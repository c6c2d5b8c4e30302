package com.privavik.eclipse.webclipse.terminal.internal.session;

import java.io.InputStream;
import java.io.OutputStream;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A system process whose output goes to a dedicated terminal session rather than to its streams;
 * it waits on and ends the session's process.
 */
public class DedicatedProcess extends Process {

	private final IDedicatedProcess process;

	public DedicatedProcess(IDedicatedProcess process) {
		this.process = process;
	}

	@Override
	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return InputStream.nullInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return InputStream.nullInputStream();
	}

	@Override
	public int waitFor() throws InterruptedException {
		try {
			process.waitFor(new NullProgressMonitor());
		} catch (OperationCanceledException e) {
			throw new InterruptedException();
		}
		return process.getExitCode();
	}

	@Override
	public int exitValue() {
		if (!process.isTerminated())
			throw new IllegalThreadStateException();
		return process.getExitCode();
	}

	@Override
	public void destroy() {
		process.destroyProcess();
	}
}
