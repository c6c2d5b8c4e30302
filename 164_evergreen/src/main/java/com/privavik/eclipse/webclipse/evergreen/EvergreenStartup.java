/*
 * Runs at workbench early startup and creates the EvergreenManager singleton inside a job, so its
 * class initialization and manifest work happen in the background.
 */
package com.privavik.eclipse.webclipse.evergreen;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

public class EvergreenStartup implements IStartup {

  public void earlyStartup() {
    // Load the monitor
    Job job = new Job("Init monitor") { //$NON-NLS-1$
      protected IStatus run(IProgressMonitor monitor) {
        EvergreenManager.getInstance();
        return Status.OK_STATUS;
      }
    };
    // System job, so it stays hidden from the progress views.
    job.setSystem(true);
    job.schedule();
  }

}
