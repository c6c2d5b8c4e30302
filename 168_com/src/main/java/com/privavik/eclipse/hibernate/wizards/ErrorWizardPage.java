/*
 * Builds a wizard page whose only content is a read-only, wrapping text saying no suitable JSF
 * project exists, and keeps the page incomplete so the wizard cannot proceed past it.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ErrorWizardPage extends WizardPage {

	public ErrorWizardPage(String pageName) {
		super(pageName);
	}


	public void createControl(Composite parent) {
		setTitle("JSF Wizard - Error");
		setDescription("");
		setErrorMessage("JSF Wizard Error");
		initializeDialogUnits(parent);
 	    Composite composite= new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout(); 
	    composite.setLayout(layout);
	    
	    Text msg = new Text(composite, SWT.MULTI|SWT.WRAP);
	    msg.setSize(400, 200);
	    // The parent's background is copied so the read-only text is drawn in the page's own
	    // colour.
	    msg.setBackground(parent.getBackground());
	    msg.setEditable(false);
	    // Because getStrutsVersion returns 0, each inserted version reads as "1.0", so the text
	    // begins "No available JSF 1.0 projects found in workspace."
	    String errorMsg = new StringBuffer()
	    .append("No available JSF 1.")
	    .append(getStrutsVersion())
	    .append(" projects found in workspace.  ")
	    .append("All MyEclipse JSF 1.")
	    .append(getStrutsVersion())
	    .append(" wizards \n")
	    .append("require at least 1 properly configured JSF 1.")
	    .append(getStrutsVersion())
	    .append(" project ")
	    .append("exist in your workspace. \n")
	    .append("If your workspace current contains JSF 1.")
	    .append(getStrutsVersion())
        .append(" projects please ensure that they ")           
        .append("are opened and \n")
        .append("that their web.xml is valid.\n\n")          
        .append("Please remedy this situation and try again.")
        .toString();                                             
	    msg.setText(errorMsg);
	    GridData gd = new GridData();
	    msg.setLayoutData(gd);
	    setControl(composite);
	    // An incomplete page keeps the wizard from advancing or finishing while this error page is
	    // shown.
	    setPageComplete (false);
	}
	
	public int getStrutsVersion() {
		return 0;
	}



}
