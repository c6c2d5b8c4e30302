/*
 * Wizard page with three free-text lines for a hidden field: attribute name, property and initial
 * value. createControl lays them out in a two-column grid, where each row holds a label and a text
 * control that grabs extra width. It attaches the shared adapter to every field, applies the
 * defaults and sets the first completion state from validate. validate and initializeDefaults are
 * not overridden here, so StrutsWizardPage decides the defaults and when the page is complete. The
 * getters read the live text, so they need createControl to have run.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateStrutsHiddenFieldWizardPage extends StrutsWizardPage {

	/** The page name */
	private static final String PAGE_NAME = "CreateStrutsHiddenFieldWizardPage";

	/** The title of the wizard page */
	private static final String PAGE_TITLE = Messages.CreateStrutsHiddenFieldWizardPage_title;

	/** The description of the wizard page */
	private static final String PAGE_DESC = Messages.CreateStrutsHiddenFieldWizardPage_description;

	/** ui components */
	private StringDialogField attributeName;
	private StringDialogField initialValue;

	/**
	 * Constructor
	 */
	public CreateStrutsHiddenFieldWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.hidden");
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

		// attribute name line
		attributeName = new StringDialogField();
		attributeName
				.setLabelText(Messages.CreateStrutsHiddenFieldWizardPage_label_attribute_name);
		// A span of 2 puts the label and the text control on one row of the grid.
		attributeName.doFillIntoGrid(composite, 2);
		attributeName.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(attributeName
				.getTextControl(composite));

		// property line
		property = new StringDialogField();
		property
				.setLabelText(Messages.CreateStrutsHiddenFieldWizardPage_label_property);
		property.doFillIntoGrid(composite, 2);
		property.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));

		// initial value line
		initialValue = new StringDialogField();
		initialValue
				.setLabelText(Messages.CreateStrutsHiddenFieldWizardPage_label_initial_value);
		initialValue.doFillIntoGrid(composite, 2);
		initialValue.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(initialValue
				.getTextControl(composite));

		// dialog is ready to use
		initializeDefaults();
		setControl(composite);

		// set the intial status
		IStatus status = validate();
		// The first completion state comes from the inherited validate, since this class does not
		// define its own.
		setPageComplete(status.isOK());
	}

	public String getAttributeName() {
		return attributeName.getText();
	}

	public String getInitialValue() {
		return initialValue.getText();
	}

}
