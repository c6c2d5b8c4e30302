/*
 * Wizard page collecting an optional bean name and error property for a Struts errors tag.
 * createControl places two text fields in a two-column grid, applies the defaults and validates
 * once. validate always returns OK_STATUS, so the page counts as complete from the start and stays
 * complete whatever is typed. The getters return each field's current text.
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

@SuppressWarnings("restriction")
public class CreateStrutsErrorsWizardPage extends StrutsWizardPage {
	
	private static final String PAGE_NAME = "CreateStrutsErrorWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateStrutsErrorsWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateStrutsErrorsWizardPage_description;
    
    
    private StringDialogField beanName;
    private StringDialogField errorProperty;

    public CreateStrutsErrorsWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.errors"); //$NON-NLS-1$
    }

    public void createControl(Composite parent) {

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        beanName = new StringDialogField();
        beanName.setLabelText(Messages.CreateStrutsErrorsWizardPage_label_bean_name);
        beanName.doFillIntoGrid(composite, 2);
        // Edits to each field are passed to the adapter from the superclass, the same wiring used
        // on the other Struts pages.
        beanName.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(beanName.getTextControl(composite));
        
        errorProperty = new StringDialogField();
        errorProperty.setLabelText(Messages.CreateStrutsErrorsWizardPage_label_property);
        errorProperty.doFillIntoGrid(composite, 2);
        errorProperty.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(errorProperty.getTextControl(composite));

        initializeDefaults();

        setControl(composite);
        IStatus status = validate();
        setPageComplete(status.isOK());
    }
    
    /**
     * No field is required here, so no input can make this status anything but OK.
     */
    protected IStatus validate() {
    	final IStatus status = OK_STATUS;
    	return status;
    }
    
    /**
     * Returns the field's text as typed; the wizard omits the name attribute when it is empty.
     */
    public String getBeanName() {
    	return beanName.getText();
    }
    
    public String getErrorProperty() {
    	return errorProperty.getText();
    }
}
