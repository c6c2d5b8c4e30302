/*
 * Process handle returned by DedicatedSession.invoke; callers wait on it, then read its exit code.
 */
package com.privavik.eclipse.webclipse.terminal.internal.session;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDedicatedProcess {

	public boolean isTerminated();

	public int getExitCode();

	public void destroyProcess();

	public void waitFor(IProgressMonitor monitor);

}
