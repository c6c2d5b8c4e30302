/*
 * After workbench startup, schedules a UI-thread job that initializes MetricsManager and then, if
 * the core bundle is installed, the facet project tracker. Each step's failure is logged
 * separately, so one failing does not stop the other.
 */
package com.privavik.eclipse.monitor.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.progress.UIJob;

/**
 * Starts metrics activators
 */
public class MonitorStartup implements IStartup {

	@Override
	public void earlyStartup() {
		UIJob job = new UIJob(Display.getDefault() ,"Initialize metrics") {
			{
				// A system job is not shown to the user in progress views.
				setSystem(true);
			}
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					MetricsManager.getInstance().initialize();
				}
				catch (Throwable ex) {
					MonitorPlugin.getDefault().log("Unable to initialize metrics service", ex);
				}
				// The tracker is initialized only when the core bundle exists, because it depends
				// on classes from that bundle.
				if (Platform
						.getBundle("com.privavik.eclipse.core") != null) { //$NON-NLS-1$
					try {
						MEFacetsInstalledProjectTracker.getInstance().initialize();
					} catch (Throwable e) {
						MonitorPlugin.getDefault().log("Unable to initialize project tracker", e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
