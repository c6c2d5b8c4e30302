/*
 * Wizard page for a JSF inputTextarea tag that adds numeric rows and columns fields to the
 * input-component page. createInputComponentControls builds both fields, and
 * childComponentValidate rejects any text that does not parse as a non-negative int.
 * appendSpecificInputAttributeValues writes non-empty values as the rows and cols attributes. A
 * blank field is skipped in both places, so either attribute may be left out.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreateTextAreaWizardPage extends
		InputComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreateTextAreaWizardPage_description;
	private final static String PAGE_NAME = "CreateJSFTextArea"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreateTextAreaWizardPage_label_text;

	private StringDialogField rows;
	private StringDialogField columns;

	/**
	 * Creates wizard page for the 'inputTextarea' JSF component.
	 */
	public CreateTextAreaWizardPage() {
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"wizard.textarea"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#createInputComponentControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createInputComponentControls(Composite composite) {
		// Both fields are ten characters wide, converted to pixels for the current dialog font.
		rows = JSFWizardUtil.createNumberField(composite, Messages.CreateTextAreaWizardPage_label_rows, getAdapter(), convertWidthInCharsToPixels(10));
		columns = JSFWizardUtil.createNumberField(composite, Messages.CreateTextAreaWizardPage_label_columns, getAdapter(), convertWidthInCharsToPixels(10));
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#appendSpecificInputAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificInputAttributeValues(StringBuffer xml) {
		// Text is trimmed before the emptiness check, so a field holding only spaces writes
		// nothing; any other text is appended as entered, because this method does not check that
		// it is a number.
		String value = rows.getText().trim();
		if (!Util.isNullOrEmpty(value))
			xml.append(" rows=\"").append(value).append("\""); //$NON-NLS-1$
		// The columns value is written under the attribute name cols.
		value = columns.getText().trim();
		if (!Util.isNullOrEmpty(value))
			xml.append(" cols=\"").append(value).append("\""); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#childComponentValidate()
	 */
	protected IStatus childComponentValidate() {
		// Returns the first error found, checking rows before columns, or OK_STATUS when both
		// fields are blank or valid.
		IStatus status = OK_STATUS;
		
		String tmp;
		int v;
		
		tmp = rows.getText().trim();
		if (!Util.isNullOrEmpty(tmp)) {
			// v starts at -1, so text that fails to parse, such as "abc", "12.5" or a value too
			// large for an int, ends in the same error as a negative number; "0" and "40" pass,
			// while "-3" fails.
			v = -1;
			try { v = Integer.parseInt(tmp); } catch (NumberFormatException e) {}
			if (v < 0) return new StatusInfo(StatusInfo.ERROR, Messages.CreateTextAreaWizardPage_error_rows_not_a_number);
		}

		tmp = columns.getText().trim();
		if (!Util.isNullOrEmpty(tmp)) {
			v = -1;
			try { v = Integer.parseInt(tmp); } catch (NumberFormatException e) {}
			if (v < 0) return new StatusInfo(StatusInfo.ERROR, Messages.CreateTextAreaWizardPage_error_columns_not_a_number);
		}
		
		return status;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#getValuePropertyLabel()
	 */
	protected String getValuePropertyLabel() {
		return Messages.CreateTextAreaWizardPage_label_value; 
	}

}
