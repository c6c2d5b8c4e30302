/*
 * Handles the check-for-updates command. The check runs in a background job, and its result goes
 * to showInfo, which posts a dialog to the UI thread.
 */
package com.privavik.eclipse.webclipse.evergreen.internal.ui;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.evergreen.EvergreenManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CheckForUpdatesCommand extends AbstractHandler {

	/**
	 * The command is disabled whenever EvergreenManager.isSDCPackage returns true.
	 */
	@Override
	public boolean isEnabled() {
		return !EvergreenManager.isSDCPackage();
	}

	/**
	 * Returns at once; the outcome is reported later, from the job.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new Job("Checking for DevStyle Updates...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Object info = EvergreenManager.getInstance().checkForUpdates();
				showInfo(info);
				return Status.OK_STATUS;
			}
		}.schedule();
		return null;
	}

	/**
	 * A null result shows nothing, and a Boolean shows "update found" for true or "no updates" for
	 * false. Any other object is treated as a failure and shows an error dialog.
	 */
	public static void showInfo(final Object info) {
		if (info == null)
			return;

		// asyncExec is needed because this is called from the job thread, and SWT dialogs must be
		// opened on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = PlatformUIUtil.getActiveShell();
				if (!(info instanceof Boolean)) {
					MessageDialog.openError(shell, "Updates", "Check for updates has failed. Please see Error log for details.");
				} else {
					MessageDialog.openInformation(shell, "DevStyle Update",
							((Boolean) info).booleanValue() ? "An update has been found and is being downloaded. You will be notified when the update is ready to be applied."
									: "No updates found.");
				}
			}
		});
	}

}
