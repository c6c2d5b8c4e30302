/*
 * Wizard page that collects a property, a value and a button type for a Struts button tag.
 * createControl builds a two-column grid with two text fields and a read-only combo filled from
 * buttonTypeStrings. It then runs initializeDefaults to select the first type and validates once
 * to set page completeness. The property field comes from the superclass, while getValue and
 * getButtonType return the current text of the fields declared here.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class CreateStrutsButtonWizardPage extends StrutsWizardPage {
	
	private static final String PAGE_NAME = "CreateStrutsButtonWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateStrutsButtonWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateStrutsButtonWizardPage_description;
    
    /**
     * Combo items in display order; the wizard lowercases the selected entry to form the tag name,
     * so these message texts decide the generated tag.
     */
    public static final String[] buttonTypeStrings = new String[] {
        Messages.CreateStrutsButtonWizardPage_combo_button,
        Messages.CreateStrutsButtonWizardPage_combo_cancel,
        Messages.CreateStrutsButtonWizardPage_combo_reset,
        Messages.CreateStrutsButtonWizardPage_combo_submit
    };

    private ComboDialogField buttonType;
    private StringDialogField value;

    public CreateStrutsButtonWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.button"); //$NON-NLS-1$
    }

    public void createControl(Composite parent) {

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // property is declared by the superclass and created here in the same way as this class's
        // own fields.
        property = new StringDialogField();
        property.setLabelText(Messages.CreateStrutsButtonWizardPage_label_property);
        property.doFillIntoGrid(composite, 2);
        property.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));
        
        value = new StringDialogField();
        value.setLabelText(Messages.CreateStrutsButtonWizardPage_label_value);
        value.doFillIntoGrid(composite, 2);
        value.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(value.getTextControl(composite));
        value.setDialogFieldListener(getAdapter());
        
        buttonType = new ComboDialogField(SWT.READ_ONLY);
        buttonType.setLabelText(Messages.CreateStrutsButtonWizardPage_label_button_type);
        buttonType.setItems(buttonTypeStrings);
        buttonType.doFillIntoGrid(composite, 2);
        // A plain GridData without horizontal grabbing keeps the combo at its natural width
        // instead of stretching like the text fields.
        GridData gridData = new GridData(); 
        gridData.grabExcessHorizontalSpace = false; 
        buttonType.getComboControl(composite).setLayoutData(gridData);
        
        initializeDefaults();

        setControl(composite);
        IStatus status = validate();
        setPageComplete(status.isOK());
    }
    
    protected void initializeDefaults() {
        // Index 0 is the first entry of buttonTypeStrings; because the combo is read-only,
        // getButtonType then returns one of those entries rather than empty text.
        buttonType.selectItem(0);
    }
    
    public String getValue() {
    	return value.getText();
    }

    public String getButtonType() {
        return buttonType.getText();
    }
}
