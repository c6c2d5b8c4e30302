/*
 * Starts a pack update when its widget is selected. The download runs in a background job named
 * "Update pack" and is keyed by the extension's provider and id joined with a dot. While the
 * download status is not OK, the user is asked through ExtensionsUIService whether to retry, and
 * each yes triggers one more download attempt.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listener to launch the update of a code pack.
 */
public class UpdateExtensionListener implements SelectionListener {

    /**
     * The extension whose provider, id and name drive the download key and the retry prompt.
     */
    private AvailableExtension availableUpdate;

    public UpdateExtensionListener(AvailableExtension availableUpdate) {
	this.availableUpdate = availableUpdate;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * Each selection schedules a separate job; nothing here stops two jobs for the same extension
     * from running at once.
     */
    public void widgetSelected(SelectionEvent event) {
	Job updateJob = new Job("Update pack") {
	    @Override
	    protected IStatus run(IProgressMonitor progressMonitor) {
		// The key is provider + "." + id; for example, provider "p" and id "x" give "p.x".
		IStatus status = ExtensionsService.getInstance().downloadExtension(availableUpdate.getProvider() + "."
		        + availableUpdate.getId());
		boolean retryInstall = true;
		// Ends as soon as a download succeeds or the prompt returns false, so the loop can repeat
		// as long as the user keeps choosing to retry.
		while (!status.isOK() && retryInstall) {
		    retryInstall = ExtensionsUIService.getInstance()
			    .showMultipleInstancesErrorWithRetry(availableUpdate.getName());
		    if (retryInstall) {
			status = ExtensionsService.getInstance()
			        .downloadExtension(availableUpdate.getProvider() + "." + availableUpdate.getId());
		    }
		}
		// Returns OK whatever the last download status was, so a failure reaches the user only
		// through the retry prompt.
		return Status.OK_STATUS;
	    }

	};
	// A system job is hidden from the standard progress UI.
	updateJob.setSystem(true);
	updateJob.schedule();
    }

}
