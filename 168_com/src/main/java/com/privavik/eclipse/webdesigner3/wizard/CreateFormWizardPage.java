/*
 * Builds the wizard page that collects a form's name, action and submission method. createControl
 * lays out two text fields and a read-only combo on a two-column grid and selects the first
 * method. The getters read those widgets, so they may only be called after createControl. validate
 * always returns OK, so the page is complete from the start.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CreateFormWizardPage extends NewCoreWizardPage {
	private static final String PAGE_NAME = "CreateFormWizardPage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.html_CreateFormWizardPage_title;
	private static final String PAGE_DESC = Messages.html_CreateFormWizardPage_description;

	/**
	 * Serves both as the combo's items and as the lookup table in getFormMethod, so the two stay
	 * aligned by index.
	 */
	private static final String[] methodStrings = ComboConstants.formMethods;

	private StringDialogField formName;
	private StringDialogField formAction;
	private ComboDialogField formMethod;

	public CreateFormWizardPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		setImageDescriptor(WebDesignerImages.getDescriptor("wizard.form"));
	}

	protected void dialogFieldControlPressed(DialogField dialogField) {
	}

	protected void dialogFieldCustomButtonPressed(DialogField dialogField,
			int buttonIndex) {
	}

	/**
	 * Re-runs validation and pushes the result to the page status whenever a field reports a
	 * change.
	 */
	protected void dialogFieldChanged(DialogField dialogField) {
		updateStatus(validate());
	}

	protected void dialogFieldListSelectionChanged(DialogField dialogField) {
	}

	protected void dialogFieldDoubleClicked(DialogField dialogField) {
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		formName = new StringDialogField();
		formName.setLabelText(Messages.CreateFormWizardPage_label_name);
		formName.doFillIntoGrid(composite, 2);
		Text t = formName.getTextControl(composite);
		LayoutUtil.setHorizontalGrabbing(t);

		formAction = new StringDialogField();
		formAction.setLabelText(Messages.CreateFormWizardPage_label_action);
		formAction.doFillIntoGrid(composite, 2);

		// Read-only, so the user can only pick one of methodStrings and cannot type a value.
		formMethod = new ComboDialogField(SWT.READ_ONLY);
		formMethod.setLabelText(Messages.CreateFormWizardPage_label_method);
		formMethod.setItems(methodStrings);
		formMethod.doFillIntoGrid(composite, 2);
		Combo que = formMethod.getComboControl(composite);
		// A fresh GridData without horizontal grabbing keeps the combo at its natural width
		// instead of stretching like the name field.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		que.setLayoutData(gd);

		// Must follow setItems, because it selects item 0 of the list just installed.
		initializeDefaults();
		setControl(composite);
		setPageComplete(true);
	}

	private void initializeDefaults() {
		formMethod.selectItem(0);
	}

	private IStatus validate() {
		IStatus status = OK_STATUS;
		return status;
	}

	public String getFormName() {
		return formName.getText();
	}

	public String getFormAction() {
		return formAction.getText();
	}

	public String getFormMethod() {
		// Maps the combo's selection index back into methodStrings. The default selection made in
		// initializeDefaults keeps that index from being -1, which would throw
		// ArrayIndexOutOfBoundsException.
		return methodStrings[formMethod.getSelectionIndex()];
		
	}
}
