/*
 * Collects the name, initial value, display width and maximum length for a text or password input
 * field, and returns them as raw strings to CreateTextfieldWizard. The password flag only changes
 * the page title and description; the fields and the image are the same in both modes.
 * createControl creates the fields and must run before the getters. Changes to any of the four
 * fields reach dialogFieldChanged through the shared adapter, which revalidates the whole page.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateTextfieldWizardPage extends NewCoreWizardPage {
	private static final String PAGE_NAME = "CreateTextfieldWizardPage"; //$NON-NLS-1$

	private StringDialogField textfieldName;
	private StringDialogField textfieldValue;
	private StringDialogField maxChars;
	private StringDialogField charWidth;

	public CreateTextfieldWizardPage(boolean password) {
		super(PAGE_NAME);

		setTitle(password ? Messages.CreateTextfieldWizardPage_title_password : Messages.CreateTextfieldWizardPage_title_text);
		setDescription(password ? Messages.CreateTextfieldWizardPage_description_password : Messages.CreateTextfieldWizardPage_description_text);
		setImageDescriptor(WebDesignerImages.getDescriptor("wizard.textareapass")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		textfieldName = new StringDialogField();
		textfieldName.setLabelText(Messages.CreateTextfieldWizardPage_label_name); 
		// A generated default name means the blank-name warning does not show when the page first
		// opens.
		textfieldName.setTextWithoutUpdate(WizardUtil.genSym("text")); //$NON-NLS-1$
		textfieldName.doFillIntoGrid(composite, 2);
		LayoutUtil.setHorizontalGrabbing(textfieldName
				.getTextControl(composite));
		textfieldName.setDialogFieldListener(getAdapter());

		textfieldValue = new StringDialogField();
		textfieldValue.setLabelText(Messages.CreateTextfieldWizardPage_label_initial_text); 
		textfieldValue.doFillIntoGrid(composite, 2);
		textfieldValue.setDialogFieldListener(getAdapter());

		charWidth = new StringDialogField();
		charWidth.setLabelText(Messages.CreateTextfieldWizardPage_label_width_in_chars); 
		charWidth.doFillIntoGrid(composite, 2);
		charWidth.getTextControl(composite).setSize(5, -1);
		charWidth.setDialogFieldListener(getAdapter());
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		(charWidth.getTextControl(composite)).setLayoutData(gridData);

		maxChars = new StringDialogField();
		maxChars.setLabelText(Messages.CreateTextfieldWizardPage_label_max_chars); 
		maxChars.doFillIntoGrid(composite, 2);
		maxChars.getTextControl(composite).setSize(5, -1);
		maxChars.setDialogFieldListener(getAdapter());
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		(maxChars.getTextControl(composite)).setLayoutData(gridData);

		initializeDefaults();
		setControl(composite);
		// Because isOK is false for warnings too, a blank name at this point would leave the page
		// incomplete, just as an invalid number would.
		setPageComplete(validate().isOK());
	}

	private void initializeDefaults() {

	}

	/**
	 * Returns at the first failing check, in the order width, maximum length, name. For example, a
	 * width that fails isEmptyOrPositive reports the width error even when the maximum length is
	 * also invalid. Only the two numeric fields can produce an ERROR; the name check yields a
	 * WARNING, and the initial value is never checked.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;

		if (!WizardUtil.isEmptyOrPositive(charWidth.getText())) {
			return new StatusInfo(IStatus.ERROR, Messages.CreateTextfieldWizardPage_error_char_width_not_integer);
		}
		if (!WizardUtil.isEmptyOrPositive(maxChars.getText())) {
			return new StatusInfo(IStatus.ERROR, Messages.CreateTextfieldWizardPage_error_max_char_not_integer);
		}
		if (Util.isNullOrEmpty(textfieldName.getText())) {
			return new StatusInfo(IStatus.WARNING, Messages.CreateTextfieldWizardPage_warning_name_is_blank);
		}

		return status;
	}

	protected void dialogFieldControlPressed(DialogField arg0) {
		// no controls with buttons
	}

	protected void dialogFieldCustomButtonPressed(DialogField arg0, int arg1) {
		// no controls with buttons
	}

	/**
	 * Every field change re-runs all checks, so fixing one error can reveal the next one in the
	 * check order.
	 */
	protected void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}

	protected void dialogFieldListSelectionChanged(DialogField arg0) {
		// no list with selection changes
	}

	protected void dialogFieldDoubleClicked(DialogField arg0) {
		// no double clicks
	}

	/**
	 * Empty strings are returned as they are; CreateTextfieldWizard drops attributes whose value
	 * is empty.
	 */
	public String getTextfieldName() {
		return textfieldName.getText();
	}

	public String getTextfieldValue() {
		return textfieldValue.getText();
	}

	public String getMaxChars() {
		return maxChars.getText();
	}

	public String getCharWidth() {
		return charWidth.getText();
	}
}
