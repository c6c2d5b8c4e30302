package com.privavik.eclipse.code.monitor.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.progress.UIJob;

/**
 * Starts the metrics reporting service.
 *
 */
public class MonitorStartup implements IStartup {
	/**
	 * Starts the metrics collection service
	 */
	public void earlyStartup() {
		// create the job to initiate service
		Job job = new UIJob(Display.getDefault(), "Initialize metrics") { //$NON-NLS-1$
			{
				// A system job is hidden from the progress views.
				setSystem(true);
			}

			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					// Runs on the UI thread; any Throwable is logged and the job still reports OK,
					// so startup is never interrupted.
					MetricsManager.getInstance().initialize();
				} catch (Throwable ex) {
					MonitorPlugin.getDefault().log("Unable to initialize metrics service", ex); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		};
		// schedule for run
		job.schedule();
	}
}
