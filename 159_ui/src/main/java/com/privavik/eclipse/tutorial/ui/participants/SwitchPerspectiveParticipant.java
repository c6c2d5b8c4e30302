/*
 * Asks the user to change perspective, then switches to it. The data is "id:message", split at the
 * first colon; for "a.b:Please switch", the ID is "a.b" and the message "Please switch". Blank
 * data, no colon, or a blank part ends the command without doing anything.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class SwitchPerspectiveParticipant extends AbstractCommandTutorialParticipant {


	public SwitchPerspectiveParticipant() {
		super(20, "switch-perspective");
	}

	@Override
	protected void runCommand(String data) {
		int loc = data.indexOf(':');
		if (data.trim().isEmpty() || loc < 0) {
			return;
		}
		String perspectiveID = data.substring(0, loc).trim();
		// Only the ID is trimmed; the message keeps its surrounding spaces.
		String message = data.substring(loc + 1);
		if (perspectiveID.trim().isEmpty() || message.trim().isEmpty()) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page == null) {
				return;
			}
			IPerspectiveDescriptor activePerspective = page.getPerspective();
			// Nothing is shown when that perspective is already active.
			if (perspectiveID.equals(activePerspective.getId())) {
				return;
			}

			// Blocks until dismissed, so the switch happens only after the user closes the dialog.
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Switch Perspective", message);
			
			try {
				PlatformUI.getWorkbench().showPerspective(perspectiveID, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				// The tutorial view is shown on the page fetched before the switch.
				page.showView("com.privavik.eclipse.tutorial.view", null, IWorkbenchPage.VIEW_ACTIVATE);
			} catch (WorkbenchException e) {
				TutorialCore.log("Unable to switch perspective", e); //$NON-NLS-1$
			}
		});
	}

}
