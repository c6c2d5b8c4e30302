/*
 * Chooses the forward creation wizard from getStrutsVersion using no-argument constructors, while
 * init and run only forward to the base delegate.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenGlobalForwardWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		
		// Value 2 selects the 1_2 wizard and 1 selects 1_1; any other value, such as 0, falls back
		// to the 1_0 wizard.
		if (getStrutsVersion()==2){
			wizard = new NewForwardCreationWizard1_2();	
		} else if (getStrutsVersion()==1){
			wizard = new NewForwardCreationWizard1_1();	
		}else {
			wizard = new NewForwardCreationWizard1_0();	
		}
		
		
		return wizard;	
	}

}
