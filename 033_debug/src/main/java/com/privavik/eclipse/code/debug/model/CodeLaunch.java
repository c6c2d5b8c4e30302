/*
 * Launch that uses CodeDebugSourceLookup and can be terminated before any process exists. In that
 * case it asks the debug service to stop with no process handle and then reports itself
 * terminated.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.debug.CodeDebugService;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;

public class CodeLaunch extends Launch {

	private boolean isInterrupted = false;

	public CodeLaunch(ILaunchConfiguration launchConfiguration, String mode) {
		super(launchConfiguration, mode, new CodeDebugSourceLookup());
	}

	@Override
	public boolean canTerminate() {
		// With no process attached, termination is always offered; after that the default launch
		// rules apply.
		if (getProcesses().length == 0) {
			return true;
		}
		return super.canTerminate();
	}

	@Override
	public void terminate() throws DebugException {
		if (getProcesses().length == 0) {
			isInterrupted = true;
			CodeDebugService.getService().stopProcess(null);
		}
		super.terminate();
	}

	@Override
	public boolean isTerminated() {
		if (isInterrupted) {
			return true;
		}
		return super.isTerminated();
	}

}
