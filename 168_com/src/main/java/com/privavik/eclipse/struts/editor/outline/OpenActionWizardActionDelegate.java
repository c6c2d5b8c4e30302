/*
 * Chooses which action creation wizard class to build from getStrutsVersion, while init and run
 * only forward to the base delegate.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenActionWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		// Value 2 builds the 1_2 wizard and 1 builds the 1_1 wizard; any other value, such as 0,
		// falls back to 1_0.
		if (getStrutsVersion()==2){
			wizard = new NewActionCreationWizard1_2();	
		} else if (getStrutsVersion()==1){
			wizard = new NewActionCreationWizard1_1();	
		}else {
			wizard = new NewActionCreationWizard1_0();	
		}
		return wizard;	
	}

}
