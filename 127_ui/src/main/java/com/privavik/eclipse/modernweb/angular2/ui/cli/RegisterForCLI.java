/*
 * Prepares CLI integration once the workbench is up. earlyStartup schedules this hidden system job
 * 500 ms later. Each run checks on the display thread whether the workbench has any window yet,
 * and if not the job reschedules itself another 500 ms later. Once a window exists it calls
 * prepareForCLIIntegration, logs any exception, and does not reschedule.
 */
package com.privavik.eclipse.modernweb.angular2.ui.cli;

import com.privavik.eclipse.modernweb.angular2.core.cli.NGCLIIntegrationService;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class RegisterForCLI extends Job implements IStartup {

	public RegisterForCLI() {
		super("Register for CLI");
		setSystem(true);
	}
	
	@Override
	public void earlyStartup() {
		schedule(500);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The one-element array lets the UI-thread runnable hand its result back, since an
		// anonymous class cannot assign a local variable. syncExec blocks until that value is set.
		final boolean[] startingUp = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				startingUp[0] = PlatformUI.getWorkbench() == null
						|| PlatformUI.getWorkbench()
								.getWorkbenchWindows() == null
						|| PlatformUI.getWorkbench()
								.getWorkbenchWindows().length == 0;
			}
		});
		// since this is deferred loading, make sure workbench is ready
		// otherwise try again later
		if (startingUp[0]) {
			// Returns OK after rescheduling, so the wait is not reported as a failure.
			schedule(500);
			return Status.OK_STATUS;
		}
		try {
			NGCLIIntegrationService.getInstance().prepareForCLIIntegration();
		} catch (Exception e) {
			Angular2UIPlugin.getDefault().log(e);
		}
		return Status.OK_STATUS;
	}

}
