/*
 * Wraps the current selection in the design editor in a link instead of producing markup for
 * insertion. addPages builds the page from the source editor's input. finishPage passes the page's
 * URL, target and title directly to the editor.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Inserts a link around the current selection
 */
public class CreateLinkWizard extends NewCoreWizard {
    
    public static final String WINDOW_TITLE = Messages.html_CreateLinkWizard_title;
    
	private DesignEditSystem designEditSubsystem;
    private CreateLinkWizardPage wizardPage;

	public CreateLinkWizard(DesignEditSystem theDesignEditSubsystem) {
		designEditSubsystem=theDesignEditSubsystem;
		setWindowTitle(WINDOW_TITLE);
    }
    
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
        String url = wizardPage.getURL();
        String title = wizardPage.getLinkTitle();
        String target = wizardPage.getLinkTarget();
        // The editor call takes target before title, the reverse of the order in which the values
        // are read above.
        designEditSubsystem.getMozillaEditor().insertLinkAroundSelection(url, target, title);
	}
    
    public void addPages() {
        super.addPages();
        wizardPage = new CreateLinkWizardPage(designEditSubsystem.getWebDesigner().getSourceEditor().getEditorInput());
        addPage(wizardPage);
    }
	
}
