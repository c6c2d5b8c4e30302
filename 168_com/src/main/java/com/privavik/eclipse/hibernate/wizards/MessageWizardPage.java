/*
 * A wizard page that only shows a fixed message in a label and reports a status given when the
 * page was built. createControl lays out the label to fill the page and applies the status through
 * updateStatus, which is what sets the page's message and completeness. The dialog-field callbacks
 * do nothing because the page has no fields.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MessageWizardPage extends NewHibernateWizardPage {

	protected static String PAGE_NAME = "MSG_WIZARD_PAGE";
	
	protected String message;
	protected IStatus status;
	
	
	public MessageWizardPage(String theTitle, IStatus theStatus, String theMessage) {
		super(PAGE_NAME, null);
		setTitle(theTitle);
		message = theMessage;
		status = theStatus;
	}
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		// Grabbing and filling in both directions lets long messages use the whole page area.
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL |
										GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
		label.setLayoutData(gd);
		
		setControl(composite);
		setVisible(true);
		// Applied after setControl so the status is shown on a page whose control already exists.
		updateStatus(status);
	}

	/**
	 * Empty overrides, since this page has no dialog fields to react to.
	 */
	public void typePageChangeControlPressed(DialogField theField) {
	}

	public void typePageCustomButtonPressed(DialogField theField, int theIndex) {
	}

	public void typePageDialogFieldChanged(DialogField theField) {
	}

	public void listAdapterSelectionChanged(DialogField theField) {
	}

}
