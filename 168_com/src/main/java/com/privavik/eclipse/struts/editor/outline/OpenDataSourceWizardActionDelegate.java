/*
 * Chooses which data source creation wizard class to build from getStrutsVersion, while init and
 * run only forward to the base delegate.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenDataSourceWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		// Value 2 builds the 1_2 wizard and 1 builds the 1_1 wizard; any other value, such as 0,
		// falls back to the 1_0 wizard.
		if (getStrutsVersion()==2){
			wizard = new NewDatasourceCreationWizard1_2();	
		} else if (getStrutsVersion()==1){
			wizard = new NewDatasourceCreationWizard1_1();	
		}else {
			wizard = new NewDatasourceCreationWizard1_0();	
		}
		return wizard;	
	}

}
