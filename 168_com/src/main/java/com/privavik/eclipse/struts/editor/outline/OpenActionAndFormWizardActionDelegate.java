/*
 * Chooses which action-and-form creation wizard class to build from getStrutsVersion, while init
 * and run only forward to the base delegate.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenActionAndFormWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		// A version value of 2 builds the 1_2 wizard and 1 builds the 1_1 wizard; any other value,
		// such as 0, falls back to 1_0.
		if (getStrutsVersion()==2){
			wizard = new NewActionAndFormCreationWizard1_2();	
		} else if (getStrutsVersion()==1){
			wizard = new NewActionAndFormCreationWizard1_1();	
		} else {
			wizard = new NewActionAndFormCreationWizard1_0();	
		}
		return wizard;	
	}

}
