/*
 * Declares what a web service framework contribution supplies: a name, id and priority, the wizard
 * pages for capabilities and for top-down and bottom-up service creation, validation of a scenario
 * page, and the generation steps that take a filled-in top-down or bottom-up page.
 * ProjectCapsHelper is the per-framework part of the new web project page; it is bound to that
 * page, validates its own input, refreshes its server list, exposes its composite and reports the
 * chosen target server id.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.ws.xfire.wizards.MissingLibraryWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewBlueWSScenarioWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWSWebProjectWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceTopDownWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public interface IWebServiceFramework {

    String getName();

    String getId();

    int getPriority();

    WizardPage[] getCapabilityPages();

    NewWebServiceTopDownWizardPage getNewTopDownWizardPage(MissingLibraryWizardPage missingLibraryPage, int mode);

    NewWebServiceBottomUpWizardPage getNewBottomUpWizardPage();

    ProjectCapsHelper getProjectCapsHelper(Composite parent);

    IStatus validate(NewBlueWSScenarioWizardPage page);

    boolean generateBUWS(NewWebServiceBottomUpWizardPage page);

    void generateWS(NewWebServiceTopDownWizardPage page);

    interface ProjectCapsHelper {

        void setPage(NewWSWebProjectWizardPage page);

        IStatus validate();

        void refreshServerList();

        Composite getComposite();

        void doFillIntoGrid();

        String getTargetServerId();
    }
}
