/*
 * Chooses the forward creation wizard from getStrutsVersion and passes false to each constructor,
 * while init and run only forward to the base delegate.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenActionForwardWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		// Value 2 selects the 1_2 wizard and 1 selects 1_1; any other value, such as 0, gets 1_0.
		if (getStrutsVersion()==2){
			wizard = new NewForwardCreationWizard1_2(false);	
		} else if (getStrutsVersion()==1){
			wizard = new NewForwardCreationWizard1_1(false);	
		}else {
			wizard = new NewForwardCreationWizard1_0(false);	
		}
		return wizard;	
	}

}
