package com.privavik.eclipse.webclipse.terminal.internal.connector;

import com.privavik.eclipse.webclipse.terminal.internal.session.IDedicatedProcess;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;

/**
 * A connector that owns the process shown in its terminal, so callers can wait on it.
 */
public abstract class AbstractTerminalPlusConnector extends TerminalConnectorImpl implements IDedicatedProcess {

	/** The process, or null before connect. */
	protected abstract Process getProcess();

	@Override
	public boolean isTerminated() {
		Process p = getProcess();
		return p == null || !p.isAlive();
	}

	/** -1 while the process runs or was never started. */
	@Override
	public int getExitCode() {
		return getProcess() != null && isTerminated() ? getProcess().exitValue() : -1;
	}

	@Override
	public void destroyProcess() {
		Process p = getProcess();
		if (p != null)
			p.destroy();
	}

	/** Waits until the process has ended; a canceled monitor destroys it and throws. */
	@Override
	public void waitFor(IProgressMonitor monitor) {
		while (!isTerminated()) {
			if (monitor != null && monitor.isCanceled()) {
				destroyProcess();
				throw new OperationCanceledException();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new OperationCanceledException();
			}
		}
	}
}
