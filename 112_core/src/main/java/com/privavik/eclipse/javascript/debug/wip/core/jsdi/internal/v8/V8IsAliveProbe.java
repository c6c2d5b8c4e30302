/*
 * Background system job that polls the V8 VM every 500 ms, allowing up to 3 s for each liveness
 * check. When the VM stops answering, it terminates the launch and stops polling. dispose sets a
 * flag under the object's lock, so the next run ends without rescheduling.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.V8VirtualMachine;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public class V8IsAliveProbe extends Job {

	private static final int ALIVE_CHECK_PERIOD = 500;
	private static final int IS_ALIVE_TIMEOUT = 3000;
	
	private V8VirtualMachine machine;
	private boolean disposed;

	public V8IsAliveProbe(V8VirtualMachine machine) {
		super("Check if node.js is alive");
		setSystem(true);
		this.machine = machine;
		schedule(ALIVE_CHECK_PERIOD);
	}
	
	public void dispose() {
		synchronized (this) {
			disposed = true;
		}
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		synchronized (this) {
			if (disposed) {
				return Status.OK_STATUS;
			}
		}
		if (!machine.getJavascriptVm().isAlive(IS_ALIVE_TIMEOUT)) {
			// Termination errors are ignored, and the job is not rescheduled in either case.
			ILaunch launch = (ILaunch)machine.getAdapter(ILaunch.class);
			try {
				launch.terminate();
			} catch (DebugException e) {
				// ignore
			}
		} else {
			schedule(ALIVE_CHECK_PERIOD);
		}
		return Status.OK_STATUS;
	}

}
