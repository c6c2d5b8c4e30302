/*
 * Single-field wizard page that collects the name used for a Struts link. createControl lays out a
 * two-column grid with one text field, applies the defaults, then validates once, so the page
 * starts incomplete while the field is blank. validate reports an error status for a null or empty
 * name. getAnchorName exposes the raw text to the wizard, which reads it when finishing.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class CreateStrutsAnchorWizardPage extends StrutsWizardPage {
	
	private static final String PAGE_NAME = "CreateStrutsAnchorWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.CreateStrutsAnchorWizardPage_title;
    private static final String PAGE_DESC = Messages.CreateStrutsAnchorWizardPage_description;
    
    private StringDialogField anchorName;

    public CreateStrutsAnchorWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, "wizard.anchor"); //$NON-NLS-1$
    }

    public void createControl(Composite parent) {

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        anchorName = new StringDialogField();
        anchorName.setLabelText(Messages.CreateStrutsAnchorWizardPage_label_bean_name);
        anchorName.doFillIntoGrid(composite, 2);
        // Text changes are reported to the adapter supplied by the superclass rather than to a
        // listener defined here.
        anchorName.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(anchorName.getTextControl(composite));

        initializeDefaults();

        setControl(composite);
        // Initial check: a freshly created empty field yields the error status, so the page is not
        // complete until a name is typed.
        IStatus status = validate();
        setPageComplete(status.isOK());
    }
    
    protected IStatus validate() {
    	IStatus status = OK_STATUS;
    	if(Util.isNullOrEmpty(anchorName.getText())) {
    		status = (new StatusInfo( IStatus.ERROR, Messages.CreateStrutsAnchorWizardPage_error_name_is_blank ));
    	}    	
    	return status;
    }
    
    public String getAnchorName() {
    	return anchorName.getText();
    }
}
