/*
 * Wizard page for a Struts checkbox: three text fields for name, property and value, plus a check
 * button that chooses multibox output. createControl lays them out in a two-column grid, applies
 * the defaults and validates once to set completeness. The getters return each field's current
 * text or selection, which the wizard reads when finishing.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class CreateStrutsCheckboxWizardPage extends StrutsWizardPage {
	
	private static final String PAGE_NAME = "CreateStrutsCheckboxWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateStrutsCheckboxWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateStrutsCheckboxWizardPage_description;
        
    /**
     * Holds the name attribute text, which is exposed through getCheckboxName.
     */
    private StringDialogField name;
    private StringDialogField value;
	
	private SelectionButtonDialogField multibox;

    public CreateStrutsCheckboxWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.checkbox"); //$NON-NLS-1$
    }

    public void createControl(Composite parent) {

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        name = new StringDialogField();
        name.setLabelText(Messages.CreateStrutsCheckboxWizardPage_label_attribute_name);
        name.doFillIntoGrid(composite, 2);
        name.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(name.getTextControl(composite));
        
        // property is declared by the superclass and created here between name and value, which
        // fixes the on-screen order.
        property = new StringDialogField();
        property.setLabelText(Messages.CreateStrutsCheckboxWizardPage_label_property);
        property.doFillIntoGrid(composite, 2);
        property.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));
        
        value = new StringDialogField();
        value.setLabelText(Messages.CreateStrutsCheckboxWizardPage_label_value);
        value.doFillIntoGrid(composite, 2);
        value.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(value.getTextControl(composite));
        
		// The check button gets no label text of its own; this Label fills the first grid column
		// and the button takes the single remaining column.
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.CreateStrutsCheckboxWizardPage_label_multibox);
		// Unlike the text fields, the check button has no dialog field listener, so toggling it is
		// not reported to the superclass adapter.
		multibox = new SelectionButtonDialogField(SWT.CHECK);
		multibox.doFillIntoGrid(composite, 1);

        initializeDefaults();

        setControl(composite);
        IStatus status = validate();
        setPageComplete(status.isOK());
    }
    
    public String getCheckboxName() {
    	return name.getText();
    }
    
    public String getValue() {
    	return value.getText();
    }

    public boolean isMultibox() {
    	return multibox.isSelected();
    }
}
