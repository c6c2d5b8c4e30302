package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Names a place in the page (a named anchor) that links can point to: around the selection, or at the caret
 * when nothing is selected. The anchor goes straight into the design page (createAnchor); the wizard builds no
 * HTML of its own.
 */
public class CreateAnchorWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateAnchorWizard_title;

	private final DesignEditSystem designEditSystem;
	private CreateAnchorWizardPage wizardPage;
	/** The name given on finish; null while the wizard has not finished. */
	private String anchorName;

	public CreateAnchorWizard(DesignEditSystem theDesignEditSystem) {
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		anchorName = wizardPage.getAnchorName();
	}

	public void addPages() {
		super.addPages();
		wizardPage = new CreateAnchorWizardPage();
		addPage(wizardPage);
	}

	/** Inserts the named anchor when the wizard finished with a name; after a cancel it does nothing. */
	public void createAnchor() {
		if (!Util.isNullOrEmpty(anchorName)) {
			designEditSystem.getMozillaEditor().setEditActionDescription(getDescription());
			designEditSystem.getMozillaEditor().insertAnchorForSelection(anchorName);
		}
	}

	public String getDescription() {
		return Messages.CreateAnchorWizard_description;
	}

	/** None: the anchor is inserted by createAnchor. */
	public String getHtml() {
		return null;
	}
}
