/*
 * Opens and activates the view whose ID is the command data, synchronously on the UI thread, so
 * the command returns only after the attempt; any failure, such as an unknown ID or no active
 * window, is logged.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ShowViewParticipant extends AbstractCommandTutorialParticipant {

	public ShowViewParticipant() {
		super(14, "show-view");
	}

	@Override
	protected void runCommand(String data) {
		Display.getDefault().syncExec(() -> {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(data, null, IWorkbenchPage.VIEW_ACTIVATE);
			} catch (Exception e) {
				TutorialCore.log("Unable to activate the Terminal+ view", e); //$NON-NLS-1$
			}
		});
	}

}
