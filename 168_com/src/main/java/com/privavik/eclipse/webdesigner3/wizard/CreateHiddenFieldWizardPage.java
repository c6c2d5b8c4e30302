/*
 * Builds the page that asks for a hidden field's name and value. createControl pre-fills the name
 * with a generated symbol and wires both fields to the page adapter, so each edit runs validate;
 * it also sets the initial completeness from that same check. The getters read the text fields, so
 * they need createControl to have run first.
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
import org.eclipse.swt.widgets.Text;

public class CreateHiddenFieldWizardPage extends NewCoreWizardPage {
	private static final String PAGE_NAME = "CreateHiddenFieldWizardPage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.html_CreateHiddenFieldWizardPage_title;
	private static final String PAGE_DESC = Messages.html_CreateHiddenFieldWizardPage_description;

	private StringDialogField hiddenFieldName;
	private StringDialogField hiddenFieldValue;

	public CreateHiddenFieldWizardPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		setImageDescriptor(WebDesignerImages.getDescriptor("wizard.hidden"));
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		hiddenFieldName = new StringDialogField();
		hiddenFieldName.setLabelText(Messages.CreateHiddenFieldWizardPage_label_name);
		// The generated default name is set before the listener is attached a few lines below, so
		// filling it in does not trigger validation.
		hiddenFieldName.setTextWithoutUpdate(WizardUtil.genSym("hidden")); 
		hiddenFieldName.doFillIntoGrid(composite, 2);
		Text t = hiddenFieldName.getTextControl(composite);
		LayoutUtil.setHorizontalGrabbing(t);
		// getAdapter routes change events from this field to dialogFieldChanged.
		hiddenFieldName.setDialogFieldListener(getAdapter());

		hiddenFieldValue = new StringDialogField();
		hiddenFieldValue.setLabelText(Messages.CreateHiddenFieldWizardPage_label_value); 
		hiddenFieldValue.doFillIntoGrid(composite, 2);
		hiddenFieldValue.setDialogFieldListener(getAdapter());		
		
		setControl(composite);
		// isOK is true only for an OK status, so a missing-name warning leaves the page
		// incomplete. A non-empty generated name lets it start complete.
		setPageComplete(validate().isOK());
	}

	private IStatus validate() {
		IStatus status = OK_STATUS;
		// Only a null or empty name is reported, and only as a warning; an empty value is allowed.
		if (Util.isNullOrEmpty(hiddenFieldName.getText())) {
			status = new StatusInfo(IStatus.WARNING, Messages.CreateHiddenFieldWizardPage_warning_name_not_defined);
		}
		return status;
	}

	protected void dialogFieldChanged(DialogField dialogField) {
		updateStatus(validate());
	}

	protected void dialogFieldControlPressed(DialogField dialogField) {
	}

	protected void dialogFieldCustomButtonPressed(DialogField dialogField,
			int buttonIndex) {
	}

	protected void dialogFieldDoubleClicked(DialogField dialogField) {
	}

	protected void dialogFieldListSelectionChanged(DialogField dialogField) {
	}
	
	public String getHiddenFieldName() {
	    return hiddenFieldName.getText();
	}
	
	public String getHiddenFieldValue() {
	    return hiddenFieldValue.getText();
	}
}
