/*
 * Wizard page that only reports an error. It shows a read-only, wrapped message with the Struts
 * version number inserted, sets the same error title as its error message, and marks itself
 * incomplete. The version comes from the constructor.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ErrorWizardPage extends WizardPage {
	
	private int strutsVersion;
	
	public ErrorWizardPage(String string, int theStrutsVersion) {
		super(string);
		strutsVersion = theStrutsVersion;
	}

	/**
	 * @param dialogField
	 */
	protected void typePageChangeControlPressed(DialogField dialogField) {
		// not used
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
        setTitle(Messages.ErrorWizardPage_dialog_error_title);
        setDescription(""); //$NON-NLS-1$ 
		setErrorMessage(Messages.ErrorWizardPage_dialog_error_title);
        initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		final Text msg = new Text(composite, SWT.MULTI | SWT.WRAP);
		// The fixed size can be replaced by the grid layout once the composite lays out its
		// children.
		msg.setSize(400, 200);
		msg.setBackground(parent.getBackground());
		msg.setEditable(false);
		
		// The int is turned into a String first so MessageFormat inserts plain digits; a raw
		// Integer 1200 would otherwise appear as "1,200".
		String strutsVersion = Integer.toString(getStrutsVersion());
		String errorMsg = MessageFormat.format(Messages.ErrorWizardPage_dialog_error_message_text_no_struts_project_found,strutsVersion);
		msg.setText(errorMsg);
		
		GridData gd = new GridData();
		
		msg.setLayoutData(gd);

		setControl(composite);
		// Marks the page incomplete, so a wizard that checks page completion cannot finish from
		// it.
		setPageComplete(false);
	}
    
    public int getStrutsVersion(){
        return strutsVersion;
    }

}
