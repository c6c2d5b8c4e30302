/*
 * Concrete view action delegate whose init and run defer to BasicOpenWizardActionDelegate,
 * supplying NewActionAndFormCreationWizard1_0 as the wizard to open.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class TestWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	/**
	 * A fresh wizard instance is created on every run.
	 */
	protected NewEasyStrutsWizard createWizard() {
		return new NewActionAndFormCreationWizard1_0();
	}

}
