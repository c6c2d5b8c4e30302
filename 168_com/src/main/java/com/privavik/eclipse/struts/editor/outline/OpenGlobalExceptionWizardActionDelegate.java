/*
 * Chooses which exception creation wizard to build from getStrutsVersion, while init and run only
 * forward to the base delegate.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenGlobalExceptionWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		// Only value 2 gets the 1_2 wizard; every other value, 0 included, gets 1_1, since no 1_0
		// variant is built here.
		if (getStrutsVersion()==2){
			wizard = new NewExceptionCreationWizard1_2();	
		} else {
			wizard = new NewExceptionCreationWizard1_1();	
		}
		return wizard;	
	}

}
