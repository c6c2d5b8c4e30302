/*
 * Wizard that adds Struts support to a given web project. The constructor binds the project and
 * sets the image, dialog settings and title; setPages shows one NewStrutsSupportWizardPage for
 * that project. perform only runs the file-saving call and returns its result.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewStrutsSupportCreationWizard extends NewEasyStrutsWizard {

	public NewStrutsSupportCreationWizard(IWebProject theWebProject) {
		super(theWebProject);
		setDefaultPageImageDescriptor(create(StrutsPlugin.STRUTS_ENABLE_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.common_title_new);
	}

	/**
	 * No Struts module needs to be chosen for this wizard.
	 */
	public boolean isModuleRequired() {
		return false;
	}

	public boolean perform() {		
		// saving files
		return vU.A__111164asdfae2342fa(true);
	}

	public void setPages() {
		// project wizard page
        IWebProject prj = getWebProject();
        strutsSupportWizardPage = new NewStrutsSupportWizardPage(prj);
		addPage(strutsSupportWizardPage);
		strutsSupportWizardPage.init(getSelection());
	}
	
	/**
	 * Accepts every Struts version, unlike the plug-in wizards.
	 */
	public boolean isWizardSupported(int version) {
		return true;
	}
}
