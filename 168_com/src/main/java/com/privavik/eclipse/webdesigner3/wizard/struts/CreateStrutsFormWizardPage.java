/*
 * Wizard page that collects the action URL and the HTTP method for a Struts form. createControl
 * builds a two-column grid with a text field for the URL and a read-only combo offering the
 * entries of formMethodStrings. It then selects the default method and sets the first completion
 * state through validate. The page is complete only while the URL text is non-null and non-empty,
 * and the read-only combo always starts with a selection. getActionURL and getFormMethod read the
 * live widgets, so they need createControl to have created them first.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateStrutsFormWizardPage extends StrutsWizardPage {

	/** The page name */
	private static final String PAGE_NAME = "CreateStrutsFormWizardPage";

	/** The title of the wizard page */
	private static final String PAGE_TITLE = Messages.CreateStrutsFormWizardPage_title;

	/** The description of the wizard page */
	private static final String PAGE_DESC = Messages.CreateStrutsFormWizardPage_description;

	/** Possible form method strings */
	public static final String[] formMethodStrings = new String[] { "POST", "GET" };

	/** ui components */
	private StringDialogField actionURL;
	private ComboDialogField method;

	/**
	 * Constructor
	 */
	public CreateStrutsFormWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.form");
	}

	/*
	 * @see IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 * 
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// URL line
		actionURL = new StringDialogField();
		actionURL.setLabelText(Messages.CreateStrutsFormWizardPage_label_action_url);
		// A span of 2 puts the label and the text control on one row of the two-column grid.
		actionURL.doFillIntoGrid(composite, 2);
		actionURL.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(actionURL.getTextControl(composite));
		actionURL.setDialogFieldListener(getAdapter());

		// form method combo line
		method = new ComboDialogField(SWT.READ_ONLY);
		method.setLabelText(Messages.CreateStrutsFormWizardPage_label_method);
		method.setItems(formMethodStrings);
		method.doFillIntoGrid(composite, 2);
		GridData gridData = new GridData();
		// Keeps the combo at its natural width instead of stretching across the row like the URL
		// text control.
		gridData.grabExcessHorizontalSpace = false;
		method.getComboControl(composite).setLayoutData(gridData);

		// dialog is ready to use
		initializeDefaults();
		setControl(composite);

		// set the intial status
		IStatus status = validate();
		// The URL is still empty at this point, so validate returns an error and the page starts
		// incomplete.
		setPageComplete(status.isOK());
	}

	/*
	 * @see StrutsWizardPage#initializeDefaults()
	 */
	protected void initializeDefaults() {
		method.selectItem(0);
	}

	/*
	 * @see StrutsWizardPage#validate()
	 */
	protected IStatus validate() {
		// Only the URL is checked; the method needs no check because the read-only combo is
		// pre-selected.
		IStatus status = OK_STATUS;
		if (Util.isNullOrEmpty(actionURL.getText())) {
			status = new StatusInfo(IStatus.ERROR,
					Messages.CreateStrutsFormWizardPage_error_action_url_is_empty);
		}
		return status;
	}

	public String getActionURL() {
		return actionURL.getText();
	}

	public String getFormMethod() {
		return method.getText();
	}

}
