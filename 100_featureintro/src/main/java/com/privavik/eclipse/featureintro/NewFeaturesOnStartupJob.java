/*
 * System UI job that waits until the workbench has an active, visible and enabled window shell,
 * then opens the new-features notification on it if getNewFeatures returns anything. Until then it
 * reschedules itself every five seconds, and any exception while finding the window counts as not
 * ready.
 */
package com.privavik.eclipse.featureintro;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.featureintro.ui.NewFeaturesNotification;

import java.util.SortedMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewFeaturesOnStartupJob extends SafeUIJob {

    private FeatureIntroConfig config;

    public NewFeaturesOnStartupJob(FeatureIntroConfig config) {
	super("Waiting to check for new features");
	// A system job is hidden from the progress views.
	setSystem(true);
	this.config = config;
    }

    @Override
    protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
	Shell shell;
	try {
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    if (workbench == null) {
		return reschedule();
	    }
	    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	    if (window == null) {
		return reschedule();
	    }
	    shell = window.getShell();
	    if (shell == null || (!shell.isVisible()) || (!shell.isEnabled())) {
		return reschedule();
	    }
	} catch (Exception e) {
	    // workbench not ready yet, try again later
	    return reschedule();
	}
	// This call may already mark filtered-out features as shown, even when the map ends up empty.
	SortedMap<String, IConfigurationElement> features = FeatureIntroService.getNewFeatures();
	if (features.isEmpty()) {
	    return Status.OK_STATUS;
	}
	NewFeaturesNotification notification = new NewFeaturesNotification(shell, config);
	notification.open();
	return Status.OK_STATUS;
    }

    private IStatus reschedule() {
	// Returns OK so this run ends normally while the next attempt waits 5000 ms.
	this.schedule(5000);
	return Status.OK_STATUS;
    }

}
